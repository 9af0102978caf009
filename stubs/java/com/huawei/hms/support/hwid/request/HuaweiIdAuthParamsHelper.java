// Stand-in for HUAWEI ID's parameter builder: adds the e-mail, profile and ID-token requests.
package com.huawei.hms.support.hwid.request;

import java.util.LinkedHashSet;
import java.util.Set;

public class HuaweiIdAuthParamsHelper {

    private final Set<String> scopes;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.scopes = new LinkedHashSet<>(params.getRequestedScopes());
    }

    public HuaweiIdAuthParamsHelper setEmail() {
        scopes.add("email");
        return this;
    }

    public HuaweiIdAuthParamsHelper setProfile() {
        scopes.add("profile");
        return this;
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        scopes.add("idtoken");
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(scopes);
    }
}
