// Stand-in for HUAWEI ID's sign-in parameters: which account fields a sign-in requests.
package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class HuaweiIdAuthParams {

    static final String SCOPE_OPENID = "openid";
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM =
            new HuaweiIdAuthParams(Collections.singleton(SCOPE_OPENID));

    private final Set<String> scopes;

    HuaweiIdAuthParams(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
    }

    /** The requested fields: "openid", and "email", "profile", "idtoken" when set. */
    public Set<String> getRequestedScopes() {
        return scopes;
    }
}
