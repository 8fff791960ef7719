/*
 * Walks the password-recovery form of AuthActivity through three requests to the backend: an
 * address with no account, a registered address, and that same address again. askFor opens the
 * form from the sign-in screen, types the address and submits it. It then waits until the email
 * field carries an error or a dialog is showing, which are the two ways this form reports a
 * result. dialogText reads the message view of the most recent dialog.
 */
package com.alrenor.alrenor.auth;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ForgotFragmentTest extends AppTestBase {

    private AuthActivity auth;

    private void askFor(String email) throws Exception {
        auth.findViewById(R.id.forgot).performClick();
        // The form counts as open once its submit button exists in the view tree.
        waitUntil(() -> auth.findViewById(R.id.forgot_password) != null);
        ((EditText) auth.findViewById(R.id.email)).setText(email);
        auth.findViewById(R.id.forgot_password).performClick();
        waitUntil(() -> ((EditText) auth.findViewById(R.id.email)).getError() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void unknownThenIssuedThenAlreadyIssued() throws Exception {
        String email = register(uniqueName()) + "@mail.com";
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();

        // Prefixing "nobody." gives an address that belongs to no registered account.
        askFor("nobody." + email);
        assertEquals(auth.getString(R.string.recover_email_doesnt_exist),
                ((EditText) auth.findViewById(R.id.email)).getError().toString());
        // Back returns from the form to the sign-in screen, whose forgot link the next askFor
        // needs.
        auth.onBackPressed();
        waitUntil(() -> auth.findViewById(R.id.forgot) != null);

        askFor(email);
        assertEquals(auth.getString(R.string.recover_succeess), dialogText());
        // The backend records the code it mailed, which shows that the second request really
        // issued one.
        assertNotNull(backend.mailedCode(email));
        Dialog sent = ShadowDialog.getLatestDialog();
        // The dialog's button dismisses it and brings back LoginFragment.
        sent.findViewById(R.id.button).performClick();
        waitUntil(() -> !sent.isShowing() && auth.findViewById(R.id.forgot) != null);
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LoginFragment);

        // Asking again for the same address gives the already-sent message instead of a second
        // success.
        askFor(email);
        assertEquals(auth.getString(R.string.recover_sent_already), dialogText());
    }
}
