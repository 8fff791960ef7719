/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no registry
 * here serves. getToken() gives one token per install: a random UUID made on first use and kept in
 * the application's private preferences (and in memory for the process).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                token = preferences.getString(KEY_TOKEN, null);
            }
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (preferences != null) {
                    preferences.edit().putString(KEY_TOKEN, token).apply();
                }
            }
        }
        return token;
    }

    /**
     * The callers pass no context, so the running application is looked up; null when there is
     * none, and the token is then kept in memory only.
     */
    private static SharedPreferences preferences() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
