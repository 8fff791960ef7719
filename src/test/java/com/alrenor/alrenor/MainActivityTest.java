/*
 * Drives MainActivity through Robolectric once a registered account is signed in. One test clicks
 * each bottom tab in turn and checks both the fragment in R.id.content and the static title text.
 * The other checks that back from a second tab returns to messages, and that a further back
 * finishes the activity. Both tests find the shown screen through shown, which asks the support
 * fragment manager for the fragment that fills R.id.content. The activity is built only after
 * signIn, and passClickGuard runs before every click.
 */
package com.alrenor.alrenor;

import android.support.v4.app.Fragment;

import com.alrenor.alrenor.messages.MessageTabsFragment;
import com.alrenor.alrenor.profile.ProfileFragment;
import com.alrenor.alrenor.search.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsOpenTheirScreensAndTheUserLoads() throws Exception {
        String name = register(uniqueName());
        signIn(name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user arrives asynchronously in the static MainActivity.currentUser. Matching its
        // subdomain against the registered name, instead of only checking for non-null, ties the
        // loaded user to this test's account.
        waitUntil(() -> MainActivity.currentUser != null && name.equals(MainActivity.currentUser.getSubdomain()));
        // Messages is the screen shown at start, before any tab has been clicked.
        assertTrue(shown(main) instanceof MessageTabsFragment);
        assertEquals(main.getString(R.string.messages), MainActivity.title.getText().toString());

        // These three arrays are parallel: index i pairs a tab id with the fragment class and the
        // title string it should bring up. The order ends on messages, so the last step returns to
        // the start screen.
        int[] tabs = {R.id.tab_search, R.id.tab_profile, R.id.tab_messages};
        Class<?>[] screens = {SearchFragment.class, ProfileFragment.class, MessageTabsFragment.class};
        int[] titles = {R.string.search, R.string.profile, R.string.messages};
        for (int i = 0; i < tabs.length; i++) {
            passClickGuard();
            main.findViewById(tabs[i]).performClick();
            waitUntil(() -> true);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(main.getString(titles[i]), MainActivity.title.getText().toString());
        }
    }

    @Test
    public void backReturnsToTheLastTabAndFinishesOnTheFirst() throws Exception {
        signIn(register(uniqueName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        passClickGuard();
        main.findViewById(R.id.tab_search).performClick();
        waitUntil(() -> shown(main) instanceof SearchFragment);
        // The first back leaves search for the messages tab and keeps the activity open. A second
        // back on messages, the first tab, finishes the activity.
        main.onBackPressed();
        waitUntil(() -> shown(main) instanceof MessageTabsFragment);
        assertEquals(main.getString(R.string.messages), MainActivity.title.getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
