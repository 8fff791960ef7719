/*
 * Checks the settings screen reached through the profile tab: each notification and privacy switch
 * is stored on the server and shown again after a fresh sign-in, a switch turned just before
 * leaving survives the screen's return, the language list saves a choice and restarts the app in
 * that language, and the about and social entries open their pages. settings returns the activity
 * controller so a test can drive the lifecycle; openSettings returns just the activity for other
 * tests.
 */
package com.alrenor.alrenor.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.common.SplashScreenActivity;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrefFragmentTest extends AppTestBase {
    /**
     * Order must match stored(): index i of both arrays is the same setting, for example the
     * preview switch at 1 pairs with isNotifyPush.
     */
    private static final int[] SWITCHES = {R.id.notifcation_sound, R.id.notifcation_preview,
            R.id.email_notifications, R.id.allow_anonymous_messages, R.id.appear_in_search};

    /** Signed in as name: MainActivity with the user loaded, then profile tab, then settings. */
    static MainActivity openSettings(String name) throws Exception {
        return settings(name).get();
    }

    private static ActivityController<MainActivity> settings(String name) throws Exception {
        signIn(name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> MainActivity.currentUser != null);
        passClickGuard();
        main.findViewById(R.id.tab_profile).performClick();
        // Idling runs the posted tab switch so the profile tab is shown before settings is
        // clicked.
        shadowOf(getMainLooper()).idle();
        passClickGuard();
        MainActivity.settings.performClick();
        // The logout row appearing shows the settings screen has been laid out.
        waitUntil(() -> main.findViewById(R.id.logout) != null);
        settle();
        return controller;
    }

    private static boolean[] switches(MainActivity main) {
        boolean[] checked = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) checked[i] = ((Switch) main.findViewById(SWITCHES[i])).isChecked();
        return checked;
    }

    /**
     * Reads the five flags in SWITCHES order, so the result compares directly with switches().
     */
    private static boolean[] stored(CurrentUser u) {
        return new boolean[]{u.isNotifySounds(), u.isNotifyPush(), u.isNotifyEmail(), u.isAllowAnonymousMessages(), u.isAppearInSearch()};
    }

    @Test
    public void eachSwitchIsKeptAndShownAfterANewSignIn() throws Exception {
        String me = register(uniqueName());
        MainActivity main = openSettings(me);
        // The starting states come from the server, so the test does not assume defaults.
        boolean[] expected = stored(api().getUserProfile().execute().body());
        assertArrayEquals(expected, switches(main));
        for (int i = 0; i < SWITCHES.length; i++) {
            main.findViewById(SWITCHES[i]).performClick();
            expected[i] = !expected[i];
            // Each flip is awaited in the cached user before the next click, so every switch is
            // proved to update on its own.
            waitUntil(() -> Arrays.equals(expected, stored((CurrentUser) DataCenter.getInstance().get("user"))));
        }
        assertArrayEquals(expected, stored(api().getUserProfile().execute().body()));

        main.finish();
        // Finishing and clearing DataCenter drops the cached user, so the second visit must load
        // the switch states from the server.
        DataCenter.getInstance().clear();
        MainActivity again = openSettings(me);
        assertArrayEquals(expected, switches(again));
    }

    @Test
    public void aSwitchTurnedJustBeforeLeavingStaysTurnedOnReturn() throws Exception {
        ActivityController<MainActivity> controller = settings(register(uniqueName()));
        Switch appear = controller.get().findViewById(R.id.appear_in_search);
        boolean turned = !appear.isChecked();
        appear.performClick();
        // The server takes the change while the screen still holds the profile it had.
        long end = System.currentTimeMillis() + 15000;
        // Polls the server for up to 15 seconds, failing the assert once time runs out.
        while (api().getUserProfile().execute().body().isAppearInSearch() != turned) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Held, the server answers nothing while the screen leaves and returns.
        synchronized (backend) {
            // Pause, stop, restart and resume is the path of leaving the screen and coming back.
            controller.pause().stop().restart().resume();
        }
        settle();
        // Both the server and the switch keep the turned value, so the screen's older profile did
        // not overwrite it.
        assertEquals(turned, api().getUserProfile().execute().body().isAppearInSearch());
        assertEquals(turned, appear.isChecked());
    }

    @Test
    public void aLanguageIsChosenWhenTheSavedOneIsNotListed() throws Exception {
        // fr is saved under the lang key; it is not one of the listed rows.
        DataCenter.getInstance().save("fr", "lang");
        MainActivity main = openSettings(register(uniqueName()));
        passClickGuard();
        main.findViewById(R.id.language).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lan_list);
        passClickGuard();
        list.getChildAt(0).performClick();
        // The first row saves ar, gets the check mark and asks to restart.
        assertEquals("ar", DataCenter.getInstance().get("lang"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.check).getVisibility());
        assertEquals(main.getString(R.string.confirm_lang_restart),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void choosingArabicSavesItAndRestartsInArabicAlsoAfterACancel() throws Exception {
        DataCenter.getInstance().completeFirstLaunchGoal();
        MainActivity main = openSettings(register(uniqueName()));
        TextView language = main.findViewById(R.id.language);
        // The screen starts on English, row 1, with row 0 unchecked.
        assertEquals("English", language.getText().toString());
        passClickGuard();
        language.performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lan_list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.check).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.check).getVisibility());

        passClickGuard();
        list.getChildAt(0).performClick();
        assertEquals("ar", DataCenter.getInstance().get("lang"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_lang_restart), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog; choosing the row again asks once more, and ok restarts.
        confirm.findViewById(R.id.cancel).performClick();
        passClickGuard();
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent restart = nextStarted(main);
        assertTrue(main.isFinishing());

        // Runs the splash screen from the restart intent and advances its looper 3 seconds so the
        // next activity it starts is recorded.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity arabic = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // The title text is the Arabic string and the layout runs right to left.
        assertEquals("الرسائل", MainActivity.title.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        settle();
    }

    @Test
    public void aboutOpensTheLanguagesPageAndSocialLinksOpenTheAccounts() throws Exception {
        MainActivity main = openSettings(register(uniqueName()));
        passClickGuard();
        main.findViewById(R.id.about).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // About shows the web page in a dialog, going through the site's language setter with
        // culture en.
        assertEquals("https://app.example/Home/SetLanguage?culture=en&returnUrl=%2FHome%2FAbout", shadowOf(web).getLastLoadedUrl());

        passClickGuard();
        main.findViewById(R.id.twitter).performClick();
        // With activity checks off, the social buttons start their app-scheme links directly.
        assertEquals("twitter://user?screen_name=example_app", nextStarted(main).getDataString());
        passClickGuard();
        main.findViewById(R.id.facebook).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampleapp", nextStarted(main).getDataString());
    }

    @Test
    public void socialLinksOpenInTheBrowserWithoutTheirApps() throws Exception {
        MainActivity main = openSettings(register(uniqueName()));
        // checkActivities makes starting an unresolvable intent fail, and only the two web pages
        // get a resolving activity, so the buttons must fall back to those pages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[] pages = {"https://twitter.com/example_app", "https://www.facebook.com/exampleapp"};
        for (String page : pages) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        passClickGuard();
        main.findViewById(R.id.twitter).performClick();
        assertEquals(pages[0], nextStarted(main).getDataString());
        passClickGuard();
        main.findViewById(R.id.facebook).performClick();
        assertEquals(pages[1], nextStarted(main).getDataString());
    }
}
