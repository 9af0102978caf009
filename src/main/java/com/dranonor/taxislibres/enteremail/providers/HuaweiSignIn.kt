/*
 * Drives Huawei ID sign-in. Construction builds auth params that ask for email, profile and ID
 * token. signInHuawei creates the service for the given activity and starts its sign-in screen
 * with RC_SIGN_IN_WITH_HUAWEI, and onActivityResult must pass the returned data to
 * handleSignResultGetEmail.
 */
package com.dranonor.taxislibres.enteremail.providers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService

class HuaweiSignIn(val context:Context) {
    private lateinit var huaweiAuthParam:HuaweiIdAuthParams
    /**
     * Stays null until signInHuawei runs, so signOutHuawei does nothing before the first sign-in.
     */
    private var huaweiAuthManager: HuaweiIdAuthService? = null


    companion object {
        const val RC_SIGN_IN_WITH_HUAWEI = 10001
    }

    init {
        huaweiSignIn()
    }

    private fun huaweiSignIn() {
        huaweiAuthParam =HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setEmail()
                .setProfile()
                .setIdToken()
                .createParams()

    }

    fun signInHuawei(activity: Activity) {
        // A new service is created on every sign-in, so a later signOutHuawei acts on the most
        // recent one.
        huaweiAuthManager=HuaweiIdAuthManager.getService(activity, huaweiAuthParam)
        activity.startActivityForResult(huaweiAuthManager?.signInIntent, HuaweiSignIn.RC_SIGN_IN_WITH_HUAWEI)
    }

    fun signOutHuawei() {
        huaweiAuthManager?.signOut()
    }

    /**
     * Returns the email from a successful auth result, or null when the parsed task did not
     * succeed.
     */
    fun handleSignResultGetEmail(data: Intent): String?{
        val task: Task<AuthHuaweiId> = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
        if (task.isSuccessful) {
            val authAccount = task.result
            val userSn = authAccount.openId
            val userName = authAccount.displayName
            val email = authAccount.email
            return  email

        }
        return  null
    }
}
