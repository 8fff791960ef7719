/*
 * Tests RestPasswordActivity, which sets a new password from a recovery code passed in the intent
 * extra "code". open asks the backend to mail a code, requires status 1 from that request, and
 * builds the activity with the code the backend recorded. submit fills the address and both
 * password fields, then taps assign. Afterwards, fresh token requests show which password the
 * account accepts.
 */
package com.alrenor.alrenor.auth;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RestPasswordActivityTest extends AppTestBase {

    private RestPasswordActivity reset;

    private RestPasswordActivity open(String email) throws Exception {
        // The recovery request must return status 1 before the mailed code is read.
        assertEquals(1, api().forgotPassword(email).execute().body().getStatus());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestPasswordActivity.class)
                .putExtra("code", backend.mailedCode(email));
        // The activity is also kept in reset, so field and the tests can reach its views.
        return reset = Robolectric.buildActivity(RestPasswordActivity.class, intent).setup().get();
    }

    private EditText field(int id) {
        return (EditText) reset.findViewById(id);
    }

    private void submit(String email, String password, String confirmation) {
        field(R.id.email).setText(email);
        field(R.id.new_password).setText(password);
        field(R.id.conf_new_password).setText(confirmation);
        reset.findViewById(R.id.assign).performClick();
    }

    @Test
    public void validFormResetsPasswordAndReturnsToSignIn() throws Exception {
        String name = register(uniqueName());
        open(name + "@mail.com");
        submit(name + "@mail.com", "newSecret1", "newSecret1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.new_pass_success),
                ((TextView) done.findViewById(R.id.message)).getText().toString());
        // The dialog's button starts AuthActivity and finishes this screen.
        done.findViewById(R.id.button).performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());
        // Only the new password gets a token now; the password "secret1" given at registration is
        // refused.
        assertTrue(api().getLoginToken(name, "newSecret1", "password", "offline_access").execute().isSuccessful());
        assertFalse(api().getLoginToken(name, "secret1", "password", "offline_access").execute().isSuccessful());
    }

    @Test
    public void refusedCodeIsShownAndTheFormStaysUsable() throws Exception {
        String name = register(uniqueName());
        // The code is put in directly, without any recovery request for this account, so the
        // backend has issued no code for it.
        reset = Robolectric.buildActivity(RestPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RestPasswordActivity.class).putExtra("code", "000000")).setup().get();
        submit(name + "@mail.com", "newSecret1", "newSecret1");
        String error = reset.getString(R.string.unexpected_error);
        waitUntil(() -> shows(reset.getWindow().getDecorView(), error));
        // The button is enabled again, and the old password still signs in, so the refused code
        // changed nothing.
        assertTrue(reset.findViewById(R.id.assign).isEnabled());
        assertTrue(api().getLoginToken(name, "secret1", "password", "offline_access").execute().isSuccessful());
    }

    @Test
    public void invalidEmailAndShortPasswordAreRefused() throws Exception {
        String email = register(uniqueName()) + "@mail.com";
        open(email);
        // "not-an-email" fails the address check and "abc" fails the password check. All three
        // errors appear right after one press.
        submit("not-an-email", "abc", "abc");
        assertEquals(reset.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());
        assertEquals(reset.getString(R.string.error_invalid_password), field(R.id.new_password).getError().toString());
        assertEquals(reset.getString(R.string.error_invalid_password), field(R.id.conf_new_password).getError().toString());
        assertTrue(reset.findViewById(R.id.assign).isEnabled());
        assertNotNull(backend.mailedCode(email));
    }
}
