/*
 * Drops repeat clicks: a click within 1000 ms of the last forwarded one is logged and ignored, and
 * any other click runs the subclass's onClick().
 */
package com.dranonor.taxislibres.utils

import android.os.SystemClock
import android.view.View

import com.dranonor.taxislibres.tools.LogTaxisLibres

abstract class OneOnClickListener : View.OnClickListener {
    private var TAG = OneOnClickListener::class.java.simpleName
    private var mLastClickTime: Long = 0
    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            LogTaxisLibres.i(TAG, "time < 1000 -> $mLastClickTime")
            return
        }
        // Blocked taps do not restart the window.
        mLastClickTime = SystemClock.elapsedRealtime()
        LogTaxisLibres.i(TAG, "time $mLastClickTime")
        onClick()
    }

    abstract fun onClick()
}
