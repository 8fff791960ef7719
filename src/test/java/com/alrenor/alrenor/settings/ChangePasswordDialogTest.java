/*
 * Checks the change-password dialog opened from the account screen: a right old password changes
 * it on the server, while a wrong old password, a mismatched confirmation or a too-short password
 * are refused. submit fills all three fields as the keyboard would and presses submit, returning
 * the same dialog so refused attempts can be retried on it.
 */
package com.alrenor.alrenor.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.alrenor.alrenor.settings.AccountFragmentTest.message;
import static com.alrenor.alrenor.settings.AccountFragmentTest.openAccount;
import static com.alrenor.alrenor.settings.AccountFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangePasswordDialogTest extends AppTestBase {

    private static Dialog submit(Dialog dialog, String current, String password, String confirmation) {
        type(dialog.findViewById(R.id.current_password), current);
        type(dialog.findViewById(R.id.new_password), password);
        type(dialog.findViewById(R.id.conf_new_password), confirmation);
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    private static Dialog open(MainActivity main) {
        passClickGuard();
        main.findViewById(R.id.ET_password).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rightOldPasswordChangesIt() throws Exception {
        String me = register(uniqueName());
        MainActivity main = openAccount(me);
        // secret1 is the password these accounts are registered with, as the final login check in
        // the refusal test confirms.
        Dialog dialog = submit(open(main), "secret1", "secret22", "secret22");
        // Success shows a new message dialog, so the wait is for the latest dialog to change.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(main.getString(R.string.password_Changed_success), message(ShadowDialog.getLatestDialog()));
        // Signs in with the new password through the token request to prove the server took it.
        assertTrue(api().getLoginToken(me, "secret22", "password", "offline_access").execute().isSuccessful());
    }

    @Test
    public void wrongOldPasswordMismatchOrBadLengthIsRefused() throws Exception {
        String me = register(uniqueName());
        MainActivity main = openAccount(me);
        Dialog dialog = submit(open(main), "wrong12", "secret22", "secret22");
        EditText current = dialog.findViewById(R.id.current_password);
        // The wrong old password is found by the server, so its error is awaited.
        waitUntil(() -> current.getError() != null);
        assertEquals(main.getString(R.string.incorrect_old_password), current.getError().toString());

        submit(dialog, "secret1", "secret22", "secret33");
        // A mismatch is caught locally: both new fields carry the error at once, the dialog stays
        // open and no progress shows.
        assertEquals(main.getString(R.string.not_matched), ((EditText) dialog.findViewById(R.id.conf_new_password)).getError().toString());
        assertEquals(main.getString(R.string.not_matched), ((EditText) dialog.findViewById(R.id.new_password)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_view).getVisibility());

        submit(dialog, "secret1", "abc", "abc");
        assertEquals(main.getString(R.string.password_limit), ((EditText) dialog.findViewById(R.id.new_password)).getError().toString());
        // After settling, the old password still signs in, so none of the refused attempts changed
        // it.
        settle();
        assertTrue(api().getLoginToken(me, "secret1", "password", "offline_access").execute().isSuccessful());
    }
}
