// Stand-in for Google sign-in (through Google Play services on a device): a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email, String id, String idToken) {
        this.email = email;
        this.id = id;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
