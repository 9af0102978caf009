/*
 * A bottom bar that offers an immediate service request or a reservation for a picked date and
 * time, and reports the user's choice through three nullable callbacks. Only the XML constructor
 * inflates the layout and binds the views. The reservation button or the date label opens a date
 * picker, then a time picker. The chosen values are formatted by TimeUtils and passed to
 * setDateReservation, which swaps the request buttons for the date row and the confirm button. The
 * confirm button fires the create or edit callback depending on a flag, and resetView restores the
 * starting state.
 */
package com.dranonor.taxislibres.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.tools.LogTaxisLibres

class ViewButtonCreateService : RelativeLayout {

    //Ui
    lateinit var btnCreateReservation: Button
    lateinit var btnCreateService: Button
    lateinit var btnConfirmReservation: Button
    lateinit var txtDateReservation: TextView
    lateinit var containerDate: View
    lateinit var containerButtonsRequestService: View


    /**
     * Backend-formatted value from the last completed date and time pick, returned by dateSend;
     * null until a pick finishes and again after resetView.
     */
    private var dateToSend: String? = null
    /**
     * Chooses which callback the confirm button fires; set only by enableEditReservation and
     * cleared only by resetView.
     */
    private var enableEditReservation: Boolean = false

    private var TAG = ViewButtonCreateService::class.java.simpleName


    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Views are bound before the listeners that use them, and resetView runs last so the bar
        // starts in the immediate-request state.
        RelativeLayout.inflate(context, R.layout.layout_bottom_create_service, this)

        btnCreateReservation = findViewById(R.id.btn_create_reservation)
        btnCreateService = findViewById(R.id.btn_request_service)
        btnConfirmReservation = findViewById(R.id.btn_confirm_reservation)
        txtDateReservation = findViewById(R.id.txt_date_reservation)
        containerDate = findViewById(R.id.container_date)
        containerButtonsRequestService = findViewById(R.id.container_buttons_request_service)


        btnCreateReservation.setOnClickListener {
            showDatePickerDialog()

        }

        btnCreateService.setOnClickListener {
            onClickRequestService?.invoke()
        }
        btnConfirmReservation.setOnClickListener {
            if (!enableEditReservation) {
                onClickCreateReservation?.invoke()
            } else {
                onClickEditReservation?.invoke()
            }
        }

        // Tapping the shown date reopens the picker, so a chosen reservation time can be replaced
        // before confirming.
        findViewById<TextView>(R.id.txt_date_reservation).setOnClickListener {
            showDatePickerDialog()
        }

        //set view default
        resetView()

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun hideBtnCreateReservation() {
        btnCreateReservation.visibility = View.GONE
    }

    fun showBtnCreateReservation() {
        btnCreateReservation.visibility = View.VISIBLE
    }

    /**
     * dateShow only labels the view, while dateBack is kept for dateSend; hides the request
     * buttons and shows the date row and the confirm button.
     */
    fun setDateReservation(dateShow: String, dateBack: String) {
        containerButtonsRequestService.visibility = View.GONE
        containerDate.visibility = View.VISIBLE
        btnConfirmReservation.visibility = View.VISIBLE
        txtDateReservation.text = dateShow
        dateToSend = dateBack
    }

    /**
     * Also hides the create-reservation button, so a caller must call showBtnCreateReservation
     * again to offer reservations.
     */
    fun resetView() {
        containerDate.visibility = View.GONE
        btnConfirmReservation.visibility = View.GONE
        enableEditReservation = false
        dateToSend = null
        containerButtonsRequestService.visibility = View.VISIBLE
        hideBtnCreateReservation()
    }

    /**
     * Stays in effect across date changes until resetView clears it.
     */
    fun enableEditReservation() {
        enableEditReservation = true
    }

    /**
     * Callers read this when a confirm callback fires, since the callbacks carry no arguments.
     */
    fun dateSend(): String? {
        return dateToSend
    }


    /**
     * Each callback is invoked with ?.invoke, so a click with no handler assigned does nothing.
     */
    var onClickCreateReservation: (() -> Unit)? = null

    var onClickEditReservation: (() -> Unit)? = null


    var onClickRequestService: (() -> Unit)? = null


    private fun showDatePickerDialog() {
        // DatePickerDialog months start at zero, so one is added, and no field is zero-padded:
        // month index 4 and day 7 give "year-5-7". That string is handed on to the time picker, so
        // both pickers run in sequence.
        val datePicker =
            DatePickerFragment.newInstance(DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val date = "${year}-${month + 1}-${dayOfMonth}"
                showTimePickerDialog(date)
            })

        // The cast requires this view to live inside an AppCompatActivity, or showing the dialog
        // throws.
        datePicker.show((context as AppCompatActivity).supportFragmentManager, "datePicker")
    }

    private fun showTimePickerDialog(date: String) {
        val timePickerFragment =
            TimerPickerFragment.newInstance(TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                val hourSelect = "${hour}:${minute}"
                // Hour 9 and minute 5 give "9:5", so the combined string reads like "year-5-7T9:5"
                // before it goes to both TimeUtils formatters.
                val dateResult = "${date}T${hourSelect}"
                val dateShow = TimeUtils.dateShowToReservation(dateResult)
                val dateBack = TimeUtils.dateToSendBackendReservation(dateResult)
                LogTaxisLibres.i(TAG, dateShow.toString())
                // Done inside the time listener, so the view changes only after both pickers
                // complete.
                this.setDateReservation(dateShow, dateBack)
            })
        timePickerFragment.show(
            (context as AppCompatActivity).supportFragmentManager,
            "datePicker"
        )
    }


}
