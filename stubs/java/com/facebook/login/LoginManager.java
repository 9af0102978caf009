// Stand-in for the Facebook SDK's LoginManager: login opens FacebookLoginActivity, which hands back the account a run chose as a result intent.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public class LoginManager {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";

    private static final LoginManager INSTANCE = new LoginManager();

    private static String runName;
    private static String runEmail;
    private static String runId;

    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * A manager not made by CallbackManager.Factory fails here with a ClassCastException from the
     * cast, whereas the SDK checks the type first and throws a FacebookException asking for the
     * provided factory.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return handleResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<>(permissions != null ? permissions : new ArrayList<String>()));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * This only drops the token this manager holds, while the SDK's logOut also clears the
     * app-wide current access token and profile.
     */
    public void logOut() {
        currentAccessToken = null;
    }

    private boolean handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Login failed"));
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        currentAccessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                new LinkedHashSet<>(granted != null ? granted : new ArrayList<String>()),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        callback.onSuccess(new LoginResult(currentAccessToken));
        return true;
    }

    /**
     * Run hook: the Facebook account that the login screen hands back from now on. With a null id
     * and email the screen returns as if the user had backed out.
     */
    public static synchronized void setAccountForRun(String email, String name, String id) {
        runName = name;
        runEmail = email;
        runId = id != null ? id : email;
    }

    /** Run hook: the login screen returns as if the user had backed out. */
    public static void clearAccountForRun() {
        setAccountForRun(null, null, null);
    }

    /** Builds the login screen's result for a login intent: null when no account was chosen. */
    static synchronized Intent resultFor(Intent request) {
        if (runId == null) {
            return null;
        }
        ArrayList<String> requested = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> granted = new ArrayList<>();
        if (requested != null) {
            for (String permission : requested) {
                if (!"email".equals(permission) || runEmail != null) {
                    granted.add(permission);
                }
            }
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
        result.putExtra(EXTRA_USER_ID, runId);
        result.putExtra(EXTRA_NAME, runName);
        result.putExtra(EXTRA_EMAIL, runEmail);
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        return result;
    }
}
