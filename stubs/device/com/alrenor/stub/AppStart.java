/*
 * Stand-in for the device: the README's start command. It starts the backend stand-in, points the
 * app at it, launches SplashScreenActivity from the launcher intent under Robolectric, lets the
 * splash run and prints the screen it routed to.
 */
package com.alrenor.stub;

import android.app.Activity;
import android.content.Intent;

import com.alrenor.alrenor.common.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(0);
        System.setProperty("alrenor.api.url", backend.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        System.out.println("Alrenor started; the splash routed to: "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        backend.stop();
    }
}
