// Stand-in for HUAWEI ID's entry class: the sign-in result is the account a run chose, handed back by HuaweiIdPickerActivity as a result intent.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.ArrayList;

public final class HuaweiIdAuthManager {

    static final String EXTRA_OPEN_ID = "open_id";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SCOPES = "scopes";

    private static String runEmail;
    private static String runDisplayName;
    private static String runOpenId;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new AuthService(activity, params);
    }

    /** Reads the result intent of the account picker. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_OPEN_ID) == null) {
            return new DoneTask<>(null, new ApiException("sign-in cancelled"));
        }
        AuthHuaweiId account = new AuthHuaweiId(data.getStringExtra(EXTRA_OPEN_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL));
        return new DoneTask<>(account, null);
    }

    /**
     * Run hook: the HUAWEI ID that the account picker hands back from now on. With a null open id
     * and email the picker returns as if the user had backed out.
     */
    public static synchronized void setAccountForRun(String email, String displayName, String openId) {
        runEmail = email;
        runDisplayName = displayName;
        runOpenId = openId != null ? openId : email;
    }

    /** Run hook: the picker returns as if the user had backed out. */
    public static void clearAccountForRun() {
        setAccountForRun(null, null, null);
    }

    /** Builds the picker's result for a sign-in intent: null when no account was chosen. */
    static synchronized Intent resultFor(Intent request) {
        if (runOpenId == null) {
            return null;
        }
        ArrayList<String> requested = request.getStringArrayListExtra(EXTRA_SCOPES);
        Intent result = new Intent();
        result.putExtra(EXTRA_OPEN_ID, runOpenId);
        if (requested != null && requested.contains("email")) {
            result.putExtra(EXTRA_EMAIL, runEmail);
        }
        if (requested != null && requested.contains("profile")) {
            result.putExtra(EXTRA_DISPLAY_NAME, runDisplayName);
        }
        return result;
    }

    private static final class AuthService implements HuaweiIdAuthService {
        private final Activity activity;
        private final HuaweiIdAuthParams params;

        AuthService(Activity activity, HuaweiIdAuthParams params) {
            this.activity = activity;
            this.params = params;
        }

        @Override
        public Intent getSignInIntent() {
            Intent intent = new Intent(activity, HuaweiIdPickerActivity.class);
            intent.putStringArrayListExtra(EXTRA_SCOPES, new ArrayList<>(params.getRequestedScopes()));
            return intent;
        }

        /** No account is kept on this side, so signing out completes at once. */
        @Override
        public Task<Void> signOut() {
            return new DoneTask<>(null, null);
        }
    }

    private static final class DoneTask<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        DoneTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
