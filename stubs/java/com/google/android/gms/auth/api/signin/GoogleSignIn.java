// Stand-in for Google Sign-In's entry class: the sign-in result is the account a run chose, handed back by GoogleAccountPickerActivity as a result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignIn {

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;
    /** Parcel version of the account class on the class path. */
    private static final int ACCOUNT_VERSION = 3;
    /** Accounts handed back stay valid this long, in seconds. */
    private static final long ACCOUNT_LIFETIME_SECONDS = 3600L;

    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_SCOPES = "scopes";

    private static String runEmail;
    private static String runDisplayName;
    private static String runId;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Reads the result intent of the account picker. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        List<Scope> scopes = new ArrayList<>();
        ArrayList<String> scopeUris = data.getStringArrayListExtra(EXTRA_SCOPES);
        if (scopeUris != null) {
            for (String uri : scopeUris) {
                scopes.add(new Scope(uri));
            }
        }
        long expirationSeconds = System.currentTimeMillis() / 1000L + ACCOUNT_LIFETIME_SECONDS;
        // Package-private constructor of play-services-base's account class: version, id, ID token,
        // e-mail, display name, photo, server auth code, expiry, obfuscated id, scopes, given and
        // family name.
        GoogleSignInAccount account = new GoogleSignInAccount(ACCOUNT_VERSION, id, null,
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME), null, null,
                expirationSeconds, id, scopes, null, null);
        return Tasks.forResult(account);
    }

    /**
     * Run hook: the Google account that the account picker hands back from now on. With a null
     * id and email the picker returns as if the user had backed out.
     */
    public static synchronized void setAccountForRun(String email, String displayName, String id) {
        runEmail = email;
        runDisplayName = displayName;
        runId = id != null ? id : email;
    }

    /** Run hook: the picker returns as if the user had backed out. */
    public static void clearAccountForRun() {
        setAccountForRun(null, null, null);
    }

    /** Builds the picker's result for a sign-in intent: null when no account was chosen. */
    static synchronized Intent resultFor(Intent request) {
        if (runId == null) {
            return null;
        }
        ArrayList<String> requested = request.getStringArrayListExtra(EXTRA_SCOPES);
        boolean email = requested != null && requested.contains("email");
        boolean profile = requested != null && requested.contains("profile");
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, runId);
        if (email) {
            result.putExtra(EXTRA_EMAIL, runEmail);
        }
        if (profile) {
            result.putExtra(EXTRA_DISPLAY_NAME, runDisplayName);
        }
        result.putStringArrayListExtra(EXTRA_SCOPES, requested);
        return result;
    }
}
