/*
 * Checks that both token paths, a refresh in the instance-id service and a run of the registration
 * intent service, end with the backend holding this device's current Firebase token for the
 * signed-in account.
 */
package com.alrenor.alrenor.notifications;

import android.content.Intent;

import com.alrenor.alrenor.AppTestBase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseInstanceIdServiceTest extends AppTestBase {

    @Test
    public void tokenRefreshSendsTheDeviceToken() throws Exception {
        String me = register(uniqueName());
        signIn(me);
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // Polls because the token reaches the backend asynchronously; the account is looked up by
        // the email register gives it, name plus @mail.com.
        waitUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(deviceTokenOf(me + "@mail.com")));
    }

    @Test
    public void registrationIntentSendsTheDeviceToken() throws Exception {
        String me = register(uniqueName());
        signIn(me);
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class)).create().startCommand(0, 1);
        waitUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(deviceTokenOf(me + "@mail.com")));
    }
}
