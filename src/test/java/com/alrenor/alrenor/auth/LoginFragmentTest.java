/*
 * Exercises sign-in on AuthActivity's login form: a good sign-in, the refusals the form shows in
 * turn, and a sign-in with no connection. attempt fills both fields, clicks sign-in and waits
 * until the activity is finishing or the progress view is hidden again; either one marks the end
 * of a request. emailError returns the email field's error text, or null when there is none. Each
 * test registers a fresh account first, and these tests use "secret1" as its password.
 */
package com.alrenor.alrenor.auth;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.helper.DataCenter;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginFragmentTest extends AppTestBase {

    private AuthActivity auth;

    private void attempt(String user, String password) throws Exception {
        ((EditText) auth.findViewById(R.id.email)).setText(user);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil(() -> auth.isFinishing() || auth.findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }

    private String emailError() {
        CharSequence error = ((EditText) auth.findViewById(R.id.email)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signInWithEmailOpensMainAndStoresSession() throws Exception {
        String name = register(uniqueName());
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        attempt(name + "@mail.com", "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        assertTrue(DataCenter.getInstance().hasActiveSession());
        // The saved token is checked by the backend's own validation call, not only by its local
        // presence, and a profile request through api() succeeds.
        assertTrue(api().vaildateToken((String) DataCenter.getInstance().get("token")).execute().body().status);
        assertTrue(api().getUserProfile().execute().isSuccessful());
        // The device's push token reaches the backend after sign-in, possibly after the screen has
        // moved on, so the test waits for the account to show it.
        String device = FirebaseInstanceId.getInstance().getToken();
        waitUntil(() -> device.equals(deviceTokenOf(name + "@mail.com")));
    }

    @Test
    public void refusedSignInsShowAsTheCodeShowsThem() throws Exception {
        String name = register(uniqueName());
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();

        ((EditText) auth.findViewById(R.id.email)).setText(name);
        // With the password left empty, the form refuses before sending anything: the password
        // field gets an error and no progress shows, so no wait is needed.
        auth.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(auth.getString(R.string.error_field_required),
                ((EditText) auth.findViewById(R.id.password)).getError().toString());
        assertEquals(View.GONE, auth.findViewById(R.id.progress_view).getVisibility());

        // An unknown user name puts invalid_username on the email field.
        attempt("nobody" + name, "secret1");
        assertEquals(auth.getString(R.string.invalid_username), emailError());
        // Each of five wrong passwords gets invalid_credentials. The sixth attempt, although its
        // password is right, gets the lock-out dialog instead, with no field error and no session.
        for (int i = 0; i < 5; i++) {
            attempt(name, "wrong" + i);
            assertEquals(auth.getString(R.string.invalid_credentials), emailError());
        }
        attempt(name, "secret1");
        assertNull(emailError());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(auth.getString(R.string.lock_out), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(!DataCenter.getInstance().hasActiveSession());
    }

    @Test
    public void offlineSignInShowsConnectionSnackbar() throws Exception {
        String name = register(uniqueName());
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        goOffline(auth.getSupportFragmentManager().findFragmentById(R.id.content));
        attempt(name, "secret1");
        String text = auth.getString(R.string.no_connection);
        waitUntil(() -> shows(auth.getWindow().getDecorView(), text));
        assertTrue(!DataCenter.getInstance().hasActiveSession());
    }
}
