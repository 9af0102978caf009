package com.dranonor.taxislibres.utils

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class TimerPickerFragment : DialogFragment() {

    private var listener: TimePickerDialog.OnTimeSetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (e.g. on rotation), it has no listener to hand the time to.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Opens at the current time, in the device's 12- or 24-hour format.
        val cal = Calendar.getInstance()
        val hour = cal[Calendar.HOUR_OF_DAY]
        val minute = cal[Calendar.MINUTE]

        return TimePickerDialog(
            activity,
            listener,
            hour,
            minute,
            DateFormat.is24HourFormat(activity)
        )
    }

    companion object {

        /**
         * Only newInstance sets listener. A fragment the system recreates has none and closes.
         */
        fun newInstance(listener: TimePickerDialog.OnTimeSetListener): TimerPickerFragment {
            val fragment = TimerPickerFragment()
            fragment.listener = listener
            return fragment
        }

    }
}
