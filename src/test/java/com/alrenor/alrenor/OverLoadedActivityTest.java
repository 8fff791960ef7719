/*
 * Checks OverLoadedActivity, the busy screen the sign-in activity opens when a backend request
 * times out, and what its try-again button then does. openLogin points the app at the test backend
 * and fills in a registered name with the password "secret1". timeOut then clicks a button while
 * holding the backend's monitor, so the request goes unanswered and the next started intent is the
 * busy screen. That screen is built from the intent. The tests follow the retry after a sign-in,
 * after a password recovery, and on a device with no active network.
 */
package com.alrenor.alrenor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.auth.AuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A timeout is made by holding the backend stand-in's lock (it serves one request at a time) past
 * the one second that apiAt gives each answer; the held request is served once the lock is let go.
 */
public class OverLoadedActivityTest extends AppTestBase {

    private static AuthActivity openLogin(String name) throws Exception {
        // This runs before the activity is built, so the screen is created after the backend
        // address is set.
        apiAt(backend.url());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Idling the main looper runs the posted work, so the login form's views exist before they
        // are filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) auth.findViewById(R.id.email)).setText(name);
        ((EditText) auth.findViewById(R.id.password)).setText("secret1");
        return auth;
    }

    /** Taps the button while the stand-in can't answer: the app opens the busy screen. */
    private static OverLoadedActivity timeOut(AuthActivity auth, int button) throws Exception {
        Intent busy;
        // Holding backend's lock blocks its request handling for the whole block. nextStarted is
        // read inside the block, so the busy screen is caught while the request is still held.
        // That request is served only after the block ends.
        synchronized (backend) {
            passClickGuard();
            auth.findViewById(button).performClick();
            busy = nextStarted(auth);
        }
        // The busy screen is built from the exact intent the app started, so any extras that
        // intent carried reach it.
        return Robolectric.buildActivity(OverLoadedActivity.class, busy).setup().get();
    }

    @Test
    public void tryAgainAfterSignInTimeoutSignsIn() throws Exception {
        AuthActivity auth = openLogin(register(uniqueName()));
        OverLoadedActivity busy = timeOut(auth, R.id.email_sign_in_button);
        passClickGuard();
        busy.findViewById(R.id.try_again).performClick();
        // Try again finishes the busy screen. With the backend now free, the repeated sign-in
        // starts MainActivity from the login activity.
        assertTrue(busy.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
    }

    @Test
    public void tryAgainAfterRecoveryTimeoutSendsItAgain() throws Exception {
        String name = register(uniqueName());
        AuthActivity auth = openLogin(name);
        passClickGuard();
        // The forgot link switches the login screen to the recovery form. Idling afterwards lets
        // that fragment change finish before the email field is filled.
        auth.findViewById(R.id.forgot).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) auth.findViewById(R.id.email)).setText(name + "@mail.com");
        OverLoadedActivity busy = timeOut(auth, R.id.forgot_password);
        passClickGuard();
        busy.findViewById(R.id.try_again).performClick();
        // The held request was served after all, so the second one is told the mail went already.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(auth.getString(R.string.recover_sent_already),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void tryAgainOfflineStaysAndSaysSo() throws Exception {
        AuthActivity auth = openLogin(register(uniqueName()));
        // Unlike in timeOut, the busy screen is built here with no intent from the login activity.
        OverLoadedActivity busy = Robolectric.buildActivity(OverLoadedActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline when try again is pressed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        passClickGuard();
        busy.findViewById(R.id.try_again).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(busy.isFinishing());
        TextView text = busy.findViewById(R.id.text);
        assertEquals(busy.getString(R.string.no_connection), text.getText().toString());
        // No progress spinner is left showing on the login screen after the offline retry.
        assertEquals(View.GONE, auth.findViewById(R.id.progress_view).getVisibility());
    }
}
