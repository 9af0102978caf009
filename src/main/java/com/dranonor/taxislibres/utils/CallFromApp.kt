/*
 * Places a phone call to a given number straight from an activity, asking for the CALL_PHONE
 * permission first when it is missing.
 */
package com.dranonor.taxislibres.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.app.ActivityCompat

class CallFromApp {

    companion object {

        const val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1001

        fun call(activity: Activity,number:String) {
            // Without the permission no call is made: from Marshmallow on, the request goes out
            // with code 1001, and the caller must call again after a grant.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_CALL_PHONE)
                }

                return
            } else {
                val dial = "tel:$number"
                activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse(dial)))
            }
        }
    }
}
