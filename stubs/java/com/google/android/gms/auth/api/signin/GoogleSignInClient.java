// Stand-in for Google Sign-In's client: its sign-in intent opens GoogleAccountPickerActivity with the requested scopes.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Intent intent = new Intent(context, GoogleAccountPickerActivity.class);
        intent.putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
        return intent;
    }

    /** No account is kept on this side, so signing out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
