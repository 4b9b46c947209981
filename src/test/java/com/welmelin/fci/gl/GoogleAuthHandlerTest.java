/*
 * Calls GoogleAuthHandler.instance.login and logout on a set-up MainActivity and compares the
 * error codes of every Google/OnLogin payload in order. The picker intent that login starts for a
 * result is answered through receiveResult with chosen extras. The sequence checked is this: a
 * first login reports 1, an account from the picker reports 0, a later login reports 2 then 0, and
 * after logout 1 again. A picker result with no account reports -2.
 */
package com.welmelin.fci.gl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.welmelin.fci.MainActivity;
import com.welmelin.fci.UnityMessages;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Google sign-in through MainActivity and AppDelegater, reported to Unity as "Google/OnLogin". */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthHandlerTest {

    private static List<JSONObject> logins() throws Exception {
        return UnityMessages.payloads("Google/OnLogin");
    }

    /**
     * Joins every login's error code with spaces, such as "1 0", so a whole sequence is compared
     * in one assertion.
     */
    private static String codes() throws Exception {
        StringBuilder codes = new StringBuilder();
        for (JSONObject login : logins()) {
            codes.append(login.getString("error")).append(' ');
        }
        return codes.toString().trim();
    }

    private static void pickAccount(MainActivity main, Intent result) {
        // The login must have started the sign-in action for a result, which is then answered with
        // RESULT_OK and the given extras.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
    }

    @Test
    public void interactiveThenSilentLoginThenLogout() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        GoogleAuthHandler.instance.login(main);
        pickAccount(main, new Intent().putExtra("email", "ann@example.com").putExtra("id", "42").putExtra("idToken", "token-42"));
        // The first login reports 1 when it starts the picker, and the picked account then reports
        // 0 with its email, id and idToken.
        assertEquals("1 0", codes());
        JSONObject account = logins().get(1);
        assertEquals("ann@example.com", account.getString("email"));
        assertEquals("42", account.getString("id"));
        assertEquals("token-42", account.getString("idToken"));

        GoogleAuthHandler.instance.login(main);
        // A second login while signed in adds 2 then 0.
        assertEquals("1 0 2 0", codes());

        GoogleAuthHandler.instance.logout(main);
        GoogleAuthHandler.instance.login(main);
        // After logout the next login adds only 1, since the new picker is left unanswered.
        assertEquals("1 0 2 0 1", codes());
    }

    @Test
    public void pickerWithoutAnAccountFails() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GoogleAuthHandler.instance.login(main);
        pickAccount(main, new Intent());
        // An empty result intent holds no account, so the second code is -2 and its result names
        // the exception.
        assertEquals("1 -2", codes());
        assertEquals("getSignedInAccountFromIntentException", logins().get(1).getString("result"));
    }
}
