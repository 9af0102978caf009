/*
 * Collects a voucher number and a password, passes the password through getMd5, and sends both in
 * a RequestValidateVoucher through PageViewModel. A non-cancelable progress dialog stays up until
 * the observed voucherResponse arrives. The response then either shows an error dialog or finishes
 * the host activity with RESULT_OK and the voucher number. The alert field always holds the dialog
 * created last, so the observer and the close button dismiss whichever one is showing.
 * onCreateView must bind the views before actionEnter and configViewModel run, because both use
 * them.
 */
package com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectiontwo

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.getMd5
import com.dranonor.taxislibres.model.voucher.vouchervalidate.RequestValidateVoucher
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.PageViewModel
import com.google.android.material.textfield.TextInputEditText

class SectionVoucherFragment : Fragment() {

    private val TAG = SectionVoucherFragment::class.java.simpleName

    companion object {
        fun newInstance() = SectionVoucherFragment()
    }

    lateinit var voucher: EditText

    lateinit var password: TextInputEditText

    lateinit var btnEnterVoucher: ImageButton

    /**
     * configViewModel replaces this with the instance ViewModelProvider scopes to this fragment,
     * so validateVoucher and the observer use the same object.
     */
    var viewModel: PageViewModel = PageViewModel()

    /**
     * Each new dialog overwrites this field, so dismiss calls act only on the latest dialog.
     */
    private var alert: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val root =
            inflater.inflate(R.layout.fragment_voucher_section_two, container, false)

        voucher = root.findViewById(R.id.edit_voucher)
        password = root.findViewById(R.id.edit_passw)
        btnEnterVoucher = root.findViewById(R.id.btn_enter_voucher)


        // The click listener reads voucher and password, so it must be set after they are bound.
        actionEnter()

        configViewModel()

        return root
    }

    private fun actionEnter(){

        btnEnterVoucher.setOnClickListener {

            // If either field is empty, the click does nothing and shows no message.
            if (voucher.text.toString().isNotEmpty() && password.text.toString().isNotEmpty()){

                val voucherRequest = RequestValidateVoucher(
                    voucher.text.toString(),
                    password.text.toString().getMd5()
                )

                // The progress dialog is shown before the request, so the observer's dismiss call
                // can close it.
                alertCustomProgress()
                viewModel.validateVoucher(voucherRequest)
            }

        }
    }

    fun configViewModel(){

        viewModel = ViewModelProvider(this).get(PageViewModel::class.java)

        viewModel.voucherResponse.observe(viewLifecycleOwner, Observer {

            // The progress dialog is dismissed before any error dialog replaces it in alert.
            alert?.dismiss()

            if (it != null){

                // A null code is ignored, "2" and "10" show string resources, "6" is success, and
                // any other code shows a generic mismatch message.
                when(it.response){

                    null -> {}

                    "2" -> {

                        val msj = getString(R.string.alert_txt_view_msj)

                        alertCustomError(msj)
                    }

                    "10" -> {

                        val msj = getString(R.string.msj_user_vale_not)

                        alertCustomError(msj)
                    }

                    "6" -> {

                        val data = Intent()

                        // The voucher text must parse as an Int; for example, "1234" is returned
                        // as the extra 1234, and non-numeric text throws.
                        data.putExtra("numVoucher", voucher.text.toString().toInt())

                        requireActivity().setResult(RESULT_OK, data)
                        requireActivity().finish()
                    }

                    else -> {

                        alertCustomError("Los datos ingresados no corresponden, validar el número del vale o el código ingresado")
                    }
                }

            } else {

                // A null response object shows a temporary system error message.
                alertCustomError("En este momento tenemos un inconveniente en el sistema por favor intentalo de nuevo más tarde.")
            }
        })
    }

    private fun alertCustomProgress(){

        val builder = AlertDialog.Builder(activity)
        val view = layoutInflater.inflate(R.layout.alert_custom_validate_voucher, null)

        builder.setView(view)
        builder.setCancelable(false)
        alert = builder.create()
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alert?.show()
    }

    private fun alertCustomError(msj: String){

        val builder = AlertDialog.Builder(activity)
        val view = layoutInflater.inflate(R.layout.alert_custom_validate_error, null)
        val btnCloseAlert = view.findViewById<ImageButton>(R.id.btn_close_alert)
        val txtDetailError = view.findViewById<TextView>(R.id.txt_detail_error)

        // alert is assigned below, before the dialog is shown, so this listener dismisses this
        // same dialog.
        btnCloseAlert.setOnClickListener {

            alert?.dismiss()
        }

        txtDetailError.text = msj

        builder.setView(view)
        // Because the dialog is non-cancelable, only the close button dismisses it.
        builder.setCancelable(false)
        alert = builder.create()
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alert?.show()
    }

}
