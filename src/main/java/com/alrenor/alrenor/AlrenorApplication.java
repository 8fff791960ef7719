package com.alrenor.alrenor;

import android.app.Application;

import com.alrenor.alrenor.helper.DataCenter;

/**
 * Initialises DataCenter on a cold start, so that any entry screen can read it.
 */
public class AlrenorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataCenter.init(this);
    }
}
