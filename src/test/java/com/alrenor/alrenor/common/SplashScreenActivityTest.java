package com.alrenor.alrenor.common;

import android.content.Intent;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void savedValidSessionOpensMain() throws Exception {
        String name = register(uniqueName());
        DataCenter.getInstance().completeFirstLaunchGoal();
        signIn(name);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        passClickGuard();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
