// Stand-in for OtpView's completion listener: told the code once every box is filled.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
