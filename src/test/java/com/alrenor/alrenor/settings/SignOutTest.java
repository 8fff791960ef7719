/*
 * Checks that signing out ends the stored session and server access while keeping the first-launch
 * and first-time-login records. It covers two paths: the settings screen's logout button, and
 * running RemoveFirebaseTokenTask directly. Both tests start from the same signed-in state with a
 * device token sent to the API, then end with the same shared assertions, so both paths must do
 * the same cleanup.
 */
package com.alrenor.alrenor.settings;

import android.content.Intent;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.common.RemoveFirebaseTokenTask;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class SignOutTest extends AppTestBase {

    private String signedInWithDevice() throws Exception {
        String name = register(uniqueName());
        // Records the first launch and this name's first login before sign-out, so the later
        // assertions can show that both records survive it.
        DataCenter.getInstance().completeFirstLaunchGoal();
        signIn(name);
        DataCenter.getInstance().setFirstTimeLogin(name);
        api().sendDeviceToken("device-" + name).execute();
        return name;
    }

    private void assertSignedOutKeeping(String name) throws Exception {
        assertNull(DataCenter.getInstance().get("session"));
        assertNull(DataCenter.getInstance().get("token"));
        assertFalse(DataCenter.getInstance().hasActiveSession());
        assertEquals(Arrays.asList(name), DataCenter.getInstance().get("FirstTimeLogin"));
        assertFalse(DataCenter.getInstance().isFistTime());
        assertEquals(401, api().getUserProfile().execute().code());
        assertNull(deviceTokenOf(name + "@mail.com"));
    }

    @Test
    public void logoutFromSettingsClearsSessionAndOpensSignIn() throws Exception {
        String name = signedInWithDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        passClickGuard();
        main.findViewById(R.id.settings).performClick();
        // The logout view does not exist straight after the settings click, so the test waits for
        // it before clicking.
        waitUntil(() -> main.findViewById(R.id.logout) != null);
        main.findViewById(R.id.logout).performClick();
        Intent next = nextStarted(main);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only FLAG_ACTIVITY_CLEAR_TASK, so other flags on the intent do not fail
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertSignedOutKeeping(name);
    }

    @Test
    public void removeFirebaseTokenTaskDoesTheSameCleanup() throws Exception {
        String name = signedInWithDevice();
        new RemoveFirebaseTokenTask().execute();
        // The task finishes in the background, so the test waits for the session entry to go
        // before asserting.
        waitUntil(() -> DataCenter.getInstance().get("session") == null);
        assertSignedOutKeeping(name);
    }
}
