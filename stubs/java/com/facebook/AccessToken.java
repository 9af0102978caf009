// Stand-in for the Facebook SDK's AccessToken: issued by FacebookLoginActivity for the account a run chose, with the granted permissions.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final String name;
    private final String email;

    /** The name and e-mail are what the Graph "me" request answers for this token. */
    public AccessToken(String token, String userId, Set<String> permissions, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
