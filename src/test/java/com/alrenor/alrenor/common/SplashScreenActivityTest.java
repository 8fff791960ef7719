package com.alrenor.alrenor.common;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.messages.PostMessageActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashScreenActivityTest extends AppTestBase {

    private Intent routeFrom(Intent launch) throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        passClickGuard();
        return nextStarted(splash);
    }

    private Intent routeFromLauncher() throws Exception {
        return routeFrom(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static Intent link(String name) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + name + ".alrenor.com"));
    }

    @Test
    public void firstLaunchOpensWalkthrough() throws Exception {
        // Nothing marks the first launch as done here, so the walkthrough comes first.
        assertEquals(WalkThroughActivity.class.getName(), screen(routeFromLauncher()));
    }

    @Test
    public void savedValidSessionOpensMain() throws Exception {
        String name = register(uniqueName());
        // Marking the first launch done skips the walkthrough, which leaves the saved session to
        // decide the route.
        DataCenter.getInstance().completeFirstLaunchGoal();
        signIn(name);
        assertEquals(MainActivity.class.getName(), screen(routeFromLauncher()));
    }

    @Test
    public void invalidTokenIsRefreshedIntoNewSession() throws Exception {
        DataCenter.getInstance().completeFirstLaunchGoal();
        UserSession old = signIn(register(uniqueName()));
        // Overwriting the stored token with one the backend rejects makes the splash screen fall
        // back to the refresh token. Success shows as a new access token in the saved session.
        DataCenter.getInstance().save("Bearer invalid", "token");
        assertEquals(MainActivity.class.getName(), screen(routeFromLauncher()));
        UserSession renewed = (UserSession) DataCenter.getInstance().getUserSession();
        assertNotEquals(old.getAccessToken(), renewed.getAccessToken());
        assertTrue(DataCenter.getInstance().hasActiveSession());
        assertTrue(api().getUserProfile().execute().isSuccessful());
    }

    @Test
    public void refusedRefreshOpensLoginAndClearsSession() throws Exception {
        DataCenter.getInstance().completeFirstLaunchGoal();
        UserSession session = signIn(register(uniqueName()));
        // Using the refresh token once here through the refresh grant means the splash screen's
        // own refresh with it is refused.
        api().getLoginToken("refresh_token", "offline_access", session.getRefreshToken()).execute();
        DataCenter.getInstance().save("Bearer invalid", "token");
        assertEquals(AuthActivity.class.getName(), screen(routeFromLauncher()));
        assertFalse(DataCenter.getInstance().hasActiveSession());
        // Both the active session and the saved "session" entry are cleared.
        assertNull(DataCenter.getInstance().get("session"));
    }

    @Test
    public void offlineWithUnexpiredSessionOpensMain() throws Exception {
        DataCenter.getInstance().completeFirstLaunchGoal();
        signIn(register(uniqueName()));
        // The controller is created apart from setup, so the offline state is in place before the
        // activity's lifecycle runs.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN));
        goOffline(controller.get());
        controller.setup();
        passClickGuard();
        // With no network, a saved session that has not expired is accepted without a backend
        // check.
        assertEquals(MainActivity.class.getName(), screen(nextStarted(controller.get())));
        assertTrue(DataCenter.getInstance().hasActiveSession());
    }

    @Test
    public void profileLinkSignedOutOpensAnonymousPostScreen() throws Exception {
        String name = register(uniqueName());
        // With no session, a profile link goes straight to the post screen in anonymous mode,
        // titled with the link's subdomain.
        Intent next = routeFrom(link(name));
        assertEquals(PostMessageActivity.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("anonymous", false));
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, next).setup().get();
        assertEquals(name, ((TextView) post.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void profileLinkSignedInOpensMainThenPostScreen() throws Exception {
        String name = register(uniqueName());
        signIn(register(uniqueName()));
        Intent next = routeFrom(link(name));
        assertEquals(MainActivity.class.getName(), screen(next));
        // When signed in, the link opens MainActivity with the subdomain as an extra. MainActivity
        // then starts the post screen, and a sticky User event for that subdomain is on the
        // default EventBus.
        assertEquals(name, next.getStringExtra("subdomain"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(PostMessageActivity.class.getName(), screen(nextStarted(main)));
        assertEquals(name, EventBus.getDefault().getStickyEvent(User.class).getSubdomain());
    }

    @Test
    public void wwwLinkOpensBrowser() throws Exception {
        // The www host is not treated as a profile: the same address comes back out as a plain
        // view intent.
        Intent next = routeFrom(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.alrenor.com/about")));
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.alrenor.com/about", next.getDataString());
    }
}
