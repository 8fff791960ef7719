/*
 * Tests the sign-up form reached from AuthActivity's register link. enter focuses a field, sets
 * its text and clears focus, so the checks that run on leaving a field are triggered.
 * errorAfterLeaving clears any old error first, so its wait for a non-null error sees only the new
 * one. fill types all five fields from one unique name, with the email formed as the name plus
 * "@mail.com". The tests cover a full sign-up, a name taken after the form was filled, the
 * per-field checks and mismatched passwords. Before submitting, they wait for the sign-up button
 * to become enabled.
 */
package com.alrenor.alrenor.auth;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.common.WebDialog;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterFragmentTest extends AppTestBase {

    private AuthActivity auth;

    private void openRegister() throws Exception {
        auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.register).performClick();
        // The form counts as up once the username field exists.
        waitUntil(() -> auth.findViewById(R.id.username) != null);
    }

    private EditText field(int id) {
        return (EditText) auth.findViewById(id);
    }

    /** Types into the field and leaves it. */
    private void enter(int id, String text) {
        field(id).requestFocus();
        field(id).setText(text);
        field(id).clearFocus();
    }

    private String errorAfterLeaving(int id, String text) throws Exception {
        // Without this reset, a stale error from the previous value would end the wait at once and
        // be returned.
        field(id).setError(null);
        enter(id, text);
        waitUntil(() -> field(id).getError() != null);
        return field(id).getError().toString();
    }

    private void fill(String name, String password, String confirmation) {
        enter(R.id.name, "Name " + name);
        enter(R.id.username, name);
        enter(R.id.email, name + "@mail.com");
        enter(R.id.password, password);
        enter(R.id.conf_password, confirmation);
    }

    @Test
    public void signUpWithTermsOpensMainSignedIn() throws Exception {
        String name = uniqueName();
        openRegister();
        fill(name, "secret12", "secret12");
        // Tapping the terms text opens a WebDialog. The URL check looks for the path in encoded
        // form, where %2F is a slash.
        auth.findViewById(R.id.terms_TV).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof WebDialog && terms.isShowing());
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().contains("Home%2Fterms"));
        terms.dismiss();
        ((CheckBox) auth.findViewById(R.id.terms_CB)).setChecked(true);
        waitUntil(() -> auth.findViewById(R.id.email_sign_in_button).isEnabled());
        auth.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        assertTrue(DataCenter.getInstance().hasActiveSession());
        // checkSubDomain now reports the new name as taken, and the typed password gets a token,
        // so the account exists on the backend.
        assertTrue(api().checkSubDomain(name).execute().body().status);
        assertTrue(api().getLoginToken(name, "secret12", "password", "offline_access").execute().isSuccessful());
    }

    @Test
    public void refusedSignUpIsShownAndCanBeSentAgain() throws Exception {
        String name = uniqueName();
        openRegister();
        fill(name, "secret12", "secret12");
        ((CheckBox) auth.findViewById(R.id.terms_CB)).setChecked(true);
        waitUntil(() -> auth.findViewById(R.id.email_sign_in_button).isEnabled());
        // Registering the same name directly, after the form's checks have passed, makes the
        // backend refuse the form's submit.
        register(name);
        auth.findViewById(R.id.email_sign_in_button).performClick();
        String error = auth.getString(R.string.unexpected_error);
        waitUntil(() -> shows(auth.getWindow().getDecorView(), error));
        // After the refusal the button is enabled again, so the same form can be sent once more.
        assertTrue(auth.findViewById(R.id.email_sign_in_button).isEnabled());
    }

    @Test
    public void leavingEmailOrUsernameChecksFormatAndAvailability() throws Exception {
        String taken = register(uniqueName());
        openRegister();
        // Each step reuses a field. The expected messages cover a taken address, a malformed
        // address, a taken name, a name containing the site's name, a www prefix, a too-short name
        // and a disallowed character.
        assertEquals(auth.getString(R.string.email_already_exists), errorAfterLeaving(R.id.email, taken + "@mail.com"));
        assertEquals(auth.getString(R.string.error_invalid_email), errorAfterLeaving(R.id.email, "name@"));
        assertEquals(auth.getString(R.string.subdomain_already_exists), errorAfterLeaving(R.id.username, taken));
        assertEquals(auth.getString(R.string.use_alrenor), errorAfterLeaving(R.id.username, "myAlrenor"));
        assertEquals(auth.getString(R.string.use_www_http), errorAfterLeaving(R.id.username, "wwwname"));
        // "a_" also contains an underscore, yet it gets the length message, so the length check
        // runs before the character check.
        assertEquals(auth.getString(R.string.username_limit), errorAfterLeaving(R.id.username, "a_"));
        assertEquals(auth.getString(R.string.domain_chars_and_numbers_only), errorAfterLeaving(R.id.username, "bad_name"));
        assertFalse(auth.findViewById(R.id.email_sign_in_button).isEnabled());
    }

    @Test
    public void mismatchedPasswordsAreRefused() throws Exception {
        String name = uniqueName();
        openRegister();
        fill(name, "secret12", "secret13");
        ((CheckBox) auth.findViewById(R.id.terms_CB)).setChecked(true);
        // Checking the box sets off the comparison, and the mismatch error is set on both password
        // fields.
        waitUntil(() -> field(R.id.conf_password).getError() != null);
        assertEquals(auth.getString(R.string.not_matched), field(R.id.conf_password).getError().toString());
        assertEquals(auth.getString(R.string.not_matched), field(R.id.password).getError().toString());
        passClickGuard();
        assertFalse(auth.findViewById(R.id.email_sign_in_button).isEnabled());
        // No account was created: the name is still reported as free.
        assertFalse(api().checkSubDomain(name).execute().body().status);
    }
}
