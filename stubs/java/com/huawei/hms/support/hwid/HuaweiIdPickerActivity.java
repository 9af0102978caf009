// Stand-in for the HUAWEI ID sign-in screen: returns the account a run set with HuaweiIdAuthManager.setAccountForRun.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuaweiIdPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = HuaweiIdAuthManager.resultFor(getIntent());
        if (result != null) {
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
