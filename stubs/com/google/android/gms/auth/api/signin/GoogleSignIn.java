// Stand-in for Google sign-in (through Google Play services on a device). The account picker's
// result Intent carries the account as the extras "email", "id" and "idToken"; the last account
// signed in is kept until sign-out or revoked access.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null || data.getStringExtra("idToken") == null) {
            return new Task<>(null, new ApiException("Sign-in was cancelled or failed"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("id"), data.getStringExtra("idToken"));
        return new Task<>(lastAccount, null);
    }
}
