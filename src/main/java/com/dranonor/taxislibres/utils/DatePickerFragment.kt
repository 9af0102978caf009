package com.dranonor.taxislibres.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class DatePickerFragment : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. on rotation), it has no listener to hand the date to.
        if (listener == null) dismiss()
    }

    companion object {
        /**
         * The listener lives in a field, not in arguments, so a fragment recreated by the system
         * has a null listener and closes.
         */
        fun newInstance(listener: DatePickerDialog.OnDateSetListener): DatePickerFragment {
            val fragment = DatePickerFragment()
            fragment.listener = listener
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        val dp = DatePickerDialog(requireActivity(), listener, year, month, day)
        c[Calendar.YEAR] = year
        // The minimum date is the current moment, so past dates cannot be picked.
        dp.datePicker.minDate = c.timeInMillis



        return dp
    }
}
