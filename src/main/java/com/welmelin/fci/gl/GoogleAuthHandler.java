/*
 * Wraps Google Sign-In for a Unity player and reports each outcome to Unity as JSON through
 * callback. setup must run before login or logout, because both use the client it builds. login
 * tries a silent sign-in first and falls back to the interactive intent. The host activity must
 * pass the result of that intent to onActivityResult. The error codes are: 0 signed in, 1
 * interactive flow started, 2 silent sign-in succeeded (followed by 0 or -3), -1 silent result
 * exception, -2 intent result failure, -3 null account.
 */
package com.welmelin.fci.gl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welmelin.fci.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthHandler {

    /**
     * Eagerly created shared instance that callers use instead of constructing their own.
     */
    public static GoogleAuthHandler instance = new GoogleAuthHandler();

    public static final int RC_SIGN_IN = 1000; // 注意此ID不能超过2^16
    private GoogleSignInClient client;

    public void setup(Activity activity) {
        // The ID token is requested for the server client ID, and the email is requested so the
        // account carries both for onLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, gso);
    }
    public void login(Activity activity) {
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                try {
                    // Any failure of the silent attempt, such as no earlier sign-in, opens the
                    // interactive screen instead.
                    if (task.getException() != null) {//the first time,it will go here,then invoke google login
                        Intent signInIntent = client.getSignInIntent();
                        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                        // Reported at once with code 1, before the user has finished the
                        // interactive screen.
                        callback(1, "Processing invoke Google Sign In", null);
                    } else {//then will go here
                        callback(2, "Silent Sign In");
                        // getResult rethrows a task failure as ApiException, which the catch below
                        // turns into code -1.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        onLogin(account);
                    }
                } catch (ApiException e) {
                    Map<String, String> data = new HashMap<>();
                    data.put("msg", e.getMessage());
                    callback(-1, "loginException", data);
                }
            }
        });
    }

    private void onLogin(GoogleSignInAccount account) {
        if (account != null) {
            Map<String, String> data = new HashMap<>();
            data.put("email", account.getEmail());
            data.put("id", account.getId());
            data.put("idToken", account.getIdToken());

            callback(0, "Login with OAuth2", data);

        } else {
            callback(-3, "Receive null account");

        }
    }

    /**
     * Sign-out and access revocation start together without waiting for each other; the listener
     * is tied to the activity's lifecycle.
     */
    public void logout(Activity activity) {
        client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("probe", "OnSignOut:" + task.getException());
            }
        });
        client.revokeAccess();
    }

    public void onStart(Activity activity) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
    }

    /**
     * resultCode is not checked; a cancelled or failed intent surfaces as an ApiException from the
     * task.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onLogin(account);
            } catch (ApiException e) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", e.getMessage());

                callback(-2, "getSignedInAccountFromIntentException", map);
            }
        }
    }

    public void callback(int error, String result) {
        callback(error, result, null);
    }

    /**
     * The entries of extra become top-level keys next to error (as a string) and result. That
     * object is then embedded as a string under jsonString. Example: callback(-3, "Receive null
     * account") gives an inner object {"error":"-3","result":"Receive null account"}.
     */
    public void callback(int error, String result, Map<String, String> extra) {

        JSONObject jsonObject;
        if (extra != null) {
            jsonObject = new JSONObject(extra);
        } else {
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put("error", Integer.toString(error));
            jsonObject.put("result", result);

            JSONObject resultObj = new JSONObject();
            resultObj.put("__boardcastName", "Google/OnLogin");
            resultObj.put("jsonString", jsonObject.toString());

            // Calls the OnSinglePayload method on the Unity GameObject with that name, passing the
            // wrapper JSON.
            UnityPlayer.UnitySendMessage("(Singleton)_NativeInterface", "OnSinglePayload", resultObj.toString());
        } catch (JSONException e) {
            // On a JSON error only the stack trace is printed, and Unity receives no message.
            e.printStackTrace();
        }
    }
}
