package sa.dalroren.timesincetextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Date;

/**
 * Text view that shows how long ago a date was ("5 minutes ago"), or how far off it is for a
 * future date ("in 5 minutes"), in the largest whole unit from seconds to years. With the
 * tstv_abbreviated attribute set, past spans use the short forms. Each plural takes the count as
 * its one %d argument.
 */
public class TimeSinceTextView extends AppCompatTextView {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    // Spans shorter than this show as "now".
    private static final long NOW_SPAN = 5 * SECOND;

    private static final long[] UNITS = {SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR};
    // For each unit: the "in" form of a future date, then the abbreviated and the full past form.
    private static final int[][] FORMS = {
            {R.plurals.tstv_timespan_in_seconds, R.plurals.tstv_timespan_seconds_abbr, R.plurals.tstv_timespan_seconds},
            {R.plurals.tstv_timespan_in_minutes, R.plurals.tstv_timespan_minutes_abbr, R.plurals.tstv_timespan_minutes},
            {R.plurals.tstv_timespan_in_hours, R.plurals.tstv_timespan_hours_abbr, R.plurals.tstv_timespan_hours},
            {R.plurals.tstv_timespan_in_days, R.plurals.tstv_timespan_days_abbr, R.plurals.tstv_timespan_days},
            {R.plurals.tstv_timespan_in_weeks, R.plurals.tstv_timespan_weeks_abbr, R.plurals.tstv_timespan_weeks},
            {R.plurals.tstv_timespan_in_months, R.plurals.tstv_timespan_months_abbr, R.plurals.tstv_timespan_months},
            {R.plurals.tstv_timespan_in_years, R.plurals.tstv_timespan_years_abbr, R.plurals.tstv_timespan_years}};

    private boolean abbreviated;

    public TimeSinceTextView(Context context) {
        super(context);
    }

    public TimeSinceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeSinceTextView);
        try {
            abbreviated = a.getBoolean(R.styleable.TimeSinceTextView_tstv_abbreviated, false);
        } finally {
            a.recycle();
        }
    }

    public void setDate(Date date) {
        if (date == null) {
            setText("");
            return;
        }
        setText(timeSince(date.getTime(), System.currentTimeMillis()));
    }

    private String timeSince(long time, long now) {
        long span = Math.abs(now - time);
        if (span < NOW_SPAN) {
            return getResources().getString(R.string.tstv_timespan_now);
        }
        int unit = UNITS.length - 1;
        while (span < UNITS[unit]) {
            unit--;
        }
        int n = (int) (span / UNITS[unit]);
        int form = now < time ? 0 : abbreviated ? 1 : 2;
        return getResources().getQuantityString(FORMS[unit][form], n, n);
    }
}
