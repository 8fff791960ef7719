/*
 * Tests the DataCenter singleton's stored values: expiry of plain values and of the user session,
 * lists read back with their element type, the FirstTimeLogin list, and which values a new launch
 * replays as sticky EventBus events. relaunch clears both static singletons through reflection and
 * calls init again. After that, only what reached storage can show up. data() fetches the instance
 * anew on every call, so after a relaunch the tests reach the new one.
 */
package com.alrenor.alrenor.helper;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.api.user.UserSession;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataCenterTest extends AppTestBase {

    private static final UserSession SESSION = new Gson().fromJson(
            "{\"access_token\":\"abc\",\"token_type\":\"Bearer\",\"expires_in\":86400,\"refresh_token\":\"r1\"}",
            UserSession.class);

    private static DataCenter data() {
        return DataCenter.getInstance();
    }

    /** A new launch: a fresh instance and event bus over the same preferences. */
    private static void relaunch() throws Exception {
        setStatic(DataCenter.class, "instance", null);
        // Without this the old bus would still hold the sticky events posted before, and the
        // replay checks would pass without any replay.
        setStatic(EventBus.class, "defaultInstance", null);
        DataCenter.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesAndSessionExpireAtTheirDeadline() {
        // save takes the value first and the key second; a save without an Expiration never
        // expires.
        data().save("kept", "forever");
        data().save("live", "live", Expiration.inMins(1));
        // A deadline one minute in the past makes the value expired at once, so get returns null.
        data().save("gone", "gone", Expiration.inMins(-1));
        assertEquals("kept", data().get("forever"));
        assertEquals("live", data().get("live"));
        assertNull(data().get("gone"));

        // 86400 / 3600 = 24, so the session lives 24 hours and counts as active.
        data().saveUserSession(SESSION, Expiration.inHours(SESSION.getExpiresIn() / 3600));
        assertTrue(data().hasActiveSession());
        assertEquals("abc", ((UserSession) data().getUserSession()).getAccessToken());
        // Saving the same session with a past deadline replaces the live one.
        data().saveUserSession(SESSION, Expiration.inMins(-1));
        assertFalse(data().hasActiveSession());
        // The expired session still comes back as an object, so the cast and getter do not fail,
        // but its refresh token is null.
        assertNull(((UserSession) data().getUserSession()).getRefreshToken());
    }

    @Test
    public void listsReadBackWithTheirElementType() {
        data().save(new ArrayList<>(Arrays.asList("a", "b")), "names");
        assertEquals(Arrays.asList("a", "b"), data().get("names"));
        // The element type survives storage: the list yields real UserSession objects whose
        // getters work.
        data().save(new ArrayList<>(Arrays.asList(SESSION)), "sessions");
        assertEquals("r1", ((List<UserSession>) data().get("sessions")).get(0).getRefreshToken());
        data().save(new ArrayList<String>(), "none");
        // An empty list reads back as an empty list, not null.
        assertTrue(((List<?>) data().get("none")).isEmpty());

        assertTrue(data().isFistTimeLogin("x"));
        data().setFirstTimeLogin("x");
        data().setFirstTimeLogin("y");
        // Recording x again adds no duplicate; names stay in first-recorded order.
        data().setFirstTimeLogin("x");
        assertEquals(Arrays.asList("x", "y"), data().get("FirstTimeLogin"));
        assertFalse(data().isFistTimeLogin("x"));
        assertTrue(data().isFistTimeLogin("z"));
    }

    @Test
    public void startupReplaysLiveStartupValuesOnly() throws Exception {
        data().saveForAppStartup("hello", "greeting");
        data().saveForAppStartup("stale", "old", Expiration.inMins(-1));
        data().saveUser(new CurrentUser());
        data().saveUserSession(SESSION, Expiration.inHours(1));
        // A plain save is stored but is not a startup value, so no Integer sticky event appears
        // after relaunch.
        data().save(7, "notForStartup");

        relaunch();
        assertEquals("hello", EventBus.getDefault().getStickyEvent(String.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(CurrentUser.class));
        assertEquals("abc", EventBus.getDefault().getStickyEvent(UserSession.class).getAccessToken());
        assertNull(EventBus.getDefault().getStickyEvent(Integer.class));

        // logout drops the user and session sticky events at once and from storage, while the
        // startup greeting survives the next relaunch.
        data().logout();
        assertNull(EventBus.getDefault().getStickyEvent(CurrentUser.class));
        assertNull(EventBus.getDefault().getStickyEvent(UserSession.class));
        relaunch();
        assertNull(EventBus.getDefault().getStickyEvent(CurrentUser.class));
        assertNull(EventBus.getDefault().getStickyEvent(UserSession.class));
        assertEquals("hello", EventBus.getDefault().getStickyEvent(String.class));
    }
}
