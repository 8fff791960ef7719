/*
 * Runs the walkthrough from its first slide to done, then starts the splash screen again to
 * confirm it now skips the walkthrough. The slides come from the AppIntro library, whose next and
 * done button ids are used here. After done, the first-time flag in DataCenter is off, so an
 * ACTION_MAIN start of SplashScreenActivity routes to AuthActivity.
 */
package com.alrenor.alrenor.common;

import android.content.Intent;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WalkThroughActivityTest extends AppTestBase {

    @Test
    public void threeSlidesThenDoneOpensSignInAndNextStartSkipsWalkthrough() throws Exception {
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        assertEquals(3, walk.getPager().getAdapter().getCount());
        // Two clicks on next move from slide 0 to slide 2, the last of the three.
        walk.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        walk.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        passClickGuard();
        assertEquals(2, walk.getPager().getCurrentItem());
        assertEquals(walk.getString(R.string.find_ppl_u_kno),
                ((TextView) walk.getSlides().get(2).getView().findViewById(R.id.title)).getText().toString());
        walk.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertEquals(AuthActivity.class.getName(), nextStarted(walk).getComponent().getClassName());
        // Done clears the first-time flag, which the splash screen reads on the next start.
        assertFalse(DataCenter.getInstance().isFistTime());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        passClickGuard();
        assertEquals(AuthActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
