/*
 * A panel showing a reservation's formatted date and its state text beside an icon slot. The slot
 * holds either a calendar image or a progress bar. Only the XML constructor inflates the layout,
 * and it starts with the calendar visible. Callers toggle between the two with showCalendar and
 * hideCalendar while a state is loading.
 */
package com.dranonor.taxislibres.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranonor.taxislibres.R

class ViewMessageReservationState : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ConstraintLayout.inflate(context, R.layout.view_message_reservation_state, this)
        // Sets the initial state explicitly so the progress bar is hidden until hideCalendar is
        // called.
        showCalendar()
    }

    /**
     * The raw date string is shown only after TimeUtils.dateReservationDetails formats it.
     */
    fun setDate(date: String) {
        findViewById<TextView>(R.id.txt_date).text =
            TimeUtils.dateReservationDetails(date)
    }

    fun setState(state: String) {
        findViewById<TextView>(R.id.txt_state).text = state
    }


    fun showCalendar(){
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<ImageView>(R.id.img_calendar).visibility = View.VISIBLE

    }
    /**
     * Hides the calendar and shows the progress bar in its place; showCalendar reverses this.
     */
    fun hideCalendar(){
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_calendar).visibility = View.GONE
    }

}
