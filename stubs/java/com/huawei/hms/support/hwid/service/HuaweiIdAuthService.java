// Stand-in for HUAWEI ID's sign-in service: its sign-in intent opens HuaweiIdPickerActivity.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;

public interface HuaweiIdAuthService {

    Intent getSignInIntent();

    Task<Void> signOut();
}
