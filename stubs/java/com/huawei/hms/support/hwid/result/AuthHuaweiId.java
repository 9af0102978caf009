// Stand-in for HUAWEI ID's signed-in account: open id, display name and e-mail.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    private final String openId;
    private final String displayName;
    private final String email;

    public AuthHuaweiId(String openId, String displayName, String email) {
        this.openId = openId;
        this.displayName = displayName;
        this.email = email;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Null unless the e-mail was requested and the account has one. */
    public String getEmail() {
        return email;
    }
}
