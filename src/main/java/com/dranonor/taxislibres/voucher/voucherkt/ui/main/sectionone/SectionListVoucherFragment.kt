/*
 * Shows a fragment that fetches the user's vouchers through PageViewModel and switches between
 * three panels: the voucher list, a "no vouchers" view and a credential form. If
 * Aplicacion.dataUserVale already holds credentials, onActivityCreated requests the list at once.
 * Otherwise the form's button sends the typed document and the MD5 of the password. The valesList
 * observer passes each response to handleListVoucherResponse, which picks a panel by response code
 * and sets or clears the global credentials. Tapping a voucher returns its number to the activity
 * with RESULT_OK and finishes it.
 */
package com.dranonor.taxislibres.voucher.voucherkt.ui.main.sectionone

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranonor.taxislibres.Aplicacion
import com.dranonor.taxislibres.R
import com.dranonor.taxislibres.extesion.getMd5
import com.dranonor.taxislibres.model.voucher.voucherlist.ListadeVales
import com.dranonor.taxislibres.model.voucher.voucherlist.RequestVoucherList
import com.dranonor.taxislibres.model.voucher.voucherlist.ResponseVoucherList
import com.dranonor.taxislibres.tools.LogTaxisLibres
import com.dranonor.taxislibres.voucher.DataUserVales
import com.dranonor.taxislibres.voucher.voucherkt.VoucherActivity
import com.dranonor.taxislibres.voucher.voucherkt.ui.main.PageViewModel
import com.google.android.material.textfield.TextInputEditText

class SectionListVoucherFragment : Fragment() {

    /**
     * Holds the latest progress or error dialog built here. The observer dismisses it, and the
     * error dialog's close button dismisses whatever it holds at click time.
     */
    private var alert: AlertDialog? =null
    private lateinit var pageViewModel: PageViewModel
    private var TAG = SectionListVoucherFragment::class.java.simpleName
    /**
     * The adapter is built over this same list, so it is changed in place (clear, addAll) and then
     * notifyDataSetChanged is called, never reassigned.
     */
    var listVoucher:ArrayList<ListadeVales> = arrayListOf()
    private lateinit var recyclerAdapter: VoucherAdapter
    private lateinit var recyViewVoucher:RecyclerView
    private lateinit var viewNotVoucher:View
    /**
     * Nullable, so setMenuVisibility and onResume null-check it; they may run when no view exists.
     */
    private var viewCredential:View?=null
    private lateinit var editDocument:EditText
    private lateinit var editPassword:TextInputEditText
    private lateinit var  btnEnterListVoucher: ImageButton


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment, so its valesList and valesHandled flag live as
        // long as the fragment, not its view.
        pageViewModel =  ViewModelProviders.of(this).get(PageViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_voucher_section_one, container, false)

        configRecyclerView(root)

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed even
        // though the ViewModel outlives it.
        pageViewModel.valesList.observe(viewLifecycleOwner, Observer<ResponseVoucherList> { response ->
            if (pageViewModel.valesHandled) return@Observer
            pageViewModel.valesHandled = true
            // Both dialogs are closed because the request may come from either path. The
            // stored-credential path shows alert, and the button path shows a dialog through the
            // activity.
            alert?.dismiss()
            (activity as VoucherActivity).hideAlertProgress()

            // A null response means no usable reply, so a generic error is shown and no panel
            // changes.
            if (response!=null){
                handleListVoucherResponse(response)
            }else{
                alertCustomError("En este momento tenemos un inconveniente en el sistema por favor intentalo de nuevo más tarde.")
            }
        })

        // These lateinit fields are used by action and the panel methods, so those must not run
        // before onCreateView.
        viewNotVoucher = root.findViewById(R.id.view_not_voucher)
        editDocument = root.findViewById(R.id.edit_document)
        editPassword = root.findViewById(R.id.edit_passw)
        btnEnterListVoucher = root.findViewById(R.id.btn_enter_list_voucher)
        viewCredential =  root.findViewById(R.id.view_credential)
        return root
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"
        @JvmStatic
        fun newInstance(sectionNumber: Int): SectionListVoucherFragment {
            LogTaxisLibres.i("SectionListVoucher", "newInstance")
            return SectionListVoucherFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing cedula or pin fall back to empty strings. The pin is hashed here, just as the
        // form's password is hashed on send.
        if (Aplicacion.dataUserVale != null) {
            val request = RequestVoucherList(Aplicacion.dataUserVale?.cedula ?: "", Aplicacion.dataUserVale?.pin?.getMd5() ?: "")
            // The list panel is shown before the result arrives; handleListVoucherResponse may
            // then switch to the "no vouchers" panel.
            withVoucherList()
            alertCustomProgress()
            pageViewModel.getVoucherList(request)
        } else {
            // With no stored credentials the form is in use, so both close buttons are hidden.
            requireView().findViewById<Button>(R.id.btn_close).visibility = View.GONE
            (activity as VoucherActivity).imgBtnClose.visibility = View.GONE
        }


        // Listeners are wired on both paths, after the view exists, since action calls
        // requireView.
        action()
    }

    private fun action() {
        btnEnterListVoucher.setOnClickListener {
            // Both fields must have text; otherwise the click does nothing.
            if (editDocument.text.toString().isNotEmpty() && editPassword.text.toString().isNotEmpty()) {
                val request = RequestVoucherList(editDocument.text.toString(), editPassword.text.toString().getMd5())
                (activity as VoucherActivity).showAlertDialog("Buscando vales asignados.",activity as Activity)
                pageViewModel.getVoucherList(request)
            }
        }

        // Returns to the list panel without a new request, showing whatever listVoucher currently
        // holds.
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            withVoucherList()
        }
    }

    private fun configRecyclerView(root: View) {
        recyclerAdapter = VoucherAdapter(listVoucher)

        recyViewVoucher = root.findViewById(R.id.list_voucher)
        recyViewVoucher.layoutManager = LinearLayoutManager(activity)
        recyViewVoucher.adapter = recyclerAdapter
        // The adapter reports the voucher number as a string; "0" gets a message instead of a
        // result.
        recyclerAdapter.onitemClick = { numVoucher ->
            if(numVoucher == "0") {
                (activity as VoucherActivity).showAlertMessage("Sin vales asignados por el centro costo", activity as Activity)
            }else {
                val data = Intent()
                // The string must parse as an Int or toInt throws. For example, "125" is returned
                // as extra numVoucher = 125.
                data.putExtra("numVoucher", numVoucher.toInt())
                requireActivity().setResult(RESULT_OK, data)
                requireActivity().finish()
            }
        }
    }

    // Response codes: "1" success, "2" wrong validation code, "3" document not registered
    private fun handleListVoucherResponse(responseVoucherList: ResponseVoucherList?) {
        // A null response yields a null selector and falls to the else branch.
        when (responseVoucherList?.response) {
            "1" -> {
                // Code "1" with a null or empty list is treated like a failure and shows the "no
                // vouchers" panel.
                if (responseVoucherList?.listadeVales != null && responseVoucherList.listadeVales.isNotEmpty()) {
                    if (editDocument.text.isNotEmpty()) {
                        if (editDocument.text.isNotEmpty()) {
                            // Credentials are saved only when the document field has text, so a
                            // stored-credential request leaves the global as it was. The plain
                            // password is stored, and hashing happens when a request is built.
                            Aplicacion.dataUserVale = DataUserVales(editDocument.text.toString(), editPassword.text.toString())
                        }
                    }

                    // Contents are replaced, not appended, so repeated successful responses don't
                    // duplicate vouchers.
                    listVoucher.clear()
                    listVoucher.addAll(responseVoucherList.listadeVales)
                    withVoucherList()
                    recyclerAdapter.notifyDataSetChanged()
                } else {
                    valesNotAvailable()
                }
            }
            "3" -> {
                alertCustomError("El número de documento no está registrado dentro del convenio digital.")
                valesNotAvailable()
            }
            "2" -> {
                alertCustomError("El código de validación del vales es incorrecto")
                valesNotAvailable()
            }
            else -> {
                alertCustomError("Los datos ingresados no corresponden, validar la cédula o el código ingresado")
                valesNotAvailable()
            }
        }
    }

    /**
     * Shows the list panel and the activity's close button, and hides the form and "no vouchers"
     * views.
     */
    private fun withVoucherList() {
        viewCredential?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txt_select_voucher).visibility = View.VISIBLE
        recyViewVoucher.visibility = View.VISIBLE
        viewNotVoucher.visibility = View.GONE
        (activity as VoucherActivity).imgBtnClose.visibility = View.VISIBLE
    }

    /**
     * Clears the list and the global credentials, so a later onActivityCreated won't request
     * automatically.
     */
    private fun valesNotAvailable() {
        listVoucher.clear()
        recyclerAdapter.notifyDataSetChanged()
        Aplicacion.dataUserVale = null

        requireView().findViewById<TextView>(R.id.txt_select_voucher).visibility = View.GONE
        recyViewVoucher.visibility = View.GONE
        viewNotVoucher.visibility = View.VISIBLE
        viewCredential?.visibility = View.GONE
    }

    /**
     * Reached when the user abandons the list from alertCustomAbandoned. It shows the form, hides
     * both close buttons and forgets stored credentials.
     */
    private fun editCredential() {
        requireView().findViewById<TextView>(R.id.txt_select_voucher).visibility = View.GONE
        recyViewVoucher.visibility = View.GONE
        viewNotVoucher.visibility = View.GONE
        viewCredential?.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_close).visibility = View.GONE
        (activity as VoucherActivity).imgBtnClose.visibility = View.GONE
        Aplicacion.dataUserVale = null

    }


    /**
     * While the credential form is visible, the activity's close button is hidden again each time
     * this fragment's menu becomes visible.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
         if (menuVisible && (viewCredential!=null && viewCredential!!.visibility == View.VISIBLE)){
             (activity as VoucherActivity).imgBtnClose.visibility = View.GONE
         }
    }

    override fun onResume() {
        super.onResume()
        LogTaxisLibres.i(TAG, "onResume onResume ")
        // Same rule as setMenuVisibility, applied on resume so returning to the screen doesn't
        // bring the close button back over the form.
        if (viewCredential!=null && viewCredential!!.visibility == View.VISIBLE){
            (activity as VoucherActivity).imgBtnClose.visibility = View.GONE
        }
    }

    /**
     * The dialog can't be cancelled by back or an outside tap, so it closes only when the observer
     * dismisses alert. The transparent window lets the layout's own shape show.
     */
    private fun alertCustomProgress() {
        val builder = AlertDialog.Builder(activity)
        val view: View = layoutInflater.inflate(R.layout.alert_custom_validate_voucher, null)

        builder.setView(view)
        builder.setCancelable(false)
        alert = builder.create()
        alert?.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        alert!!.show()
    }

    /**
     * Overwrites alert, so the close button and the observer act on this dialog from then on.
     */
    private fun alertCustomError(msgError:String) {
        val builder = AlertDialog.Builder(activity)
        val view: View = layoutInflater.inflate(R.layout.alert_custom_validate_error, null)
        val txtDesError: TextView = view.findViewById(R.id.txt_description_error)
        val btnCloseAlert: ImageButton = view.findViewById(R.id.btn_close_alert)
        btnCloseAlert.setOnClickListener {
            alert!!.dismiss()
        }

        txtDesError.text = msgError

        builder.setView(view)
        builder.setCancelable(false)
        alert = builder.create()
        alert?.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        alert!!.show()
    }
    /**
     * alertAbandoned is assigned before show, so the click listeners that capture it find it set.
     * "Abandon" switches to the form; "continue" only closes the dialog.
     */
    fun alertCustomAbandoned():Unit{
        val builder = AlertDialog.Builder(activity)
        var alertAbandoned: AlertDialog? = null

        val view: View = layoutInflater.inflate(R.layout.alert_custom_close_login_voucher, null)
        val btnAbandoned: ImageButton = view.findViewById(R.id.btn_exit_app)
        val btnContinuar: ImageButton = view.findViewById(R.id.btn_continuar)

        btnAbandoned.setOnClickListener {
            alertAbandoned?.dismiss()
            editCredential()
        }
        btnContinuar.setOnClickListener {
            alertAbandoned?.dismiss()
        }

        builder.setView(view)
        builder.setCancelable(false)
        alertAbandoned = builder.create()
        alertAbandoned!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertAbandoned!!.show()
    }


}
