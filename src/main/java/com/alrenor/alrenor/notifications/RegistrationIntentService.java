package com.alrenor.alrenor.notifications;

import android.app.IntentService;
import android.content.Intent;

/**
 * Registers this device's push token with the server, the same way as
 * MyFirebaseInstanceIdService.onTokenRefresh, when started with an intent.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new MyFirebaseInstanceIdService().onTokenRefresh();
    }
}
