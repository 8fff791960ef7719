/*
 * Checks the text TimeSinceTextView shows for a date before or after now. A gap of two seconds
 * reads "now". Otherwise the largest whole unit is shown, and future dates read "in …". The
 * tstv_abbreviated attribute gives the short form, such as "3h".
 */
package sa.dalroren.timesincetextview;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeSinceTextViewTest {

    /**
     * A negative millisAgo sets a date in the future.
     */
    private static String since(TimeSinceTextView view, long millisAgo) {
        view.setDate(new Date(System.currentTimeMillis() - millisAgo));
        return view.getText().toString();
    }

    @Test
    public void showsTheLargestWholeUnitPastOrFutureAndAbbreviatedWhenAsked() {
        TimeSinceTextView view = new TimeSinceTextView(RuntimeEnvironment.getApplication());
        assertEquals("now", since(view, 2000));
        assertEquals("59 seconds ago", since(view, 59_500));
        assertEquals("3 hours ago", since(view, 3 * 3600_000L + 60_000));
        assertEquals("2 weeks ago", since(view, 15 * 86400_000L));
        assertEquals("in 2 days", since(view, -(2 * 86400_000L + 60_000)));
        AttributeSet abbreviated = Robolectric.buildAttributeSet().addAttribute(R.attr.tstv_abbreviated, "true").build();
        assertEquals("3h", since(new TimeSinceTextView(RuntimeEnvironment.getApplication(), abbreviated), 3 * 3600_000L + 60_000));
    }
}
