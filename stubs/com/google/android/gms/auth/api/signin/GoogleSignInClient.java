// Stand-in for Google sign-in (through Google Play services on a device).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** The action of the Intent that stands for the account picker. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) {
            return new Task<>(null, new ApiException("Sign in required"));
        }
        return new Task<>(GoogleSignIn.lastAccount, null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return new Task<>(null, null);
    }

    /**
     * Here this only clears the kept account, whereas the real client also revokes the access the
     * user granted the app.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }
}
