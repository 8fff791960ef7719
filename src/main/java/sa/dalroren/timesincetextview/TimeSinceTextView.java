package sa.dalroren.timesincetextview;

import android.content.Context;
import android.content.res.Resources;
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
        Resources res = getResources();
        long span = now - time;
        boolean future = span < 0;
        if (future) {
            span = -span;
        }
        if (span < NOW_SPAN) {
            return res.getString(R.string.tstv_timespan_now);
        }

        int id;
        long count;
        if (span < MINUTE) {
            count = span / SECOND;
            id = future ? R.plurals.tstv_timespan_in_seconds
                    : abbreviated ? R.plurals.tstv_timespan_seconds_abbr : R.plurals.tstv_timespan_seconds;
        } else if (span < HOUR) {
            count = span / MINUTE;
            id = future ? R.plurals.tstv_timespan_in_minutes
                    : abbreviated ? R.plurals.tstv_timespan_minutes_abbr : R.plurals.tstv_timespan_minutes;
        } else if (span < DAY) {
            count = span / HOUR;
            id = future ? R.plurals.tstv_timespan_in_hours
                    : abbreviated ? R.plurals.tstv_timespan_hours_abbr : R.plurals.tstv_timespan_hours;
        } else if (span < WEEK) {
            count = span / DAY;
            id = future ? R.plurals.tstv_timespan_in_days
                    : abbreviated ? R.plurals.tstv_timespan_days_abbr : R.plurals.tstv_timespan_days;
        } else if (span < MONTH) {
            count = span / WEEK;
            id = future ? R.plurals.tstv_timespan_in_weeks
                    : abbreviated ? R.plurals.tstv_timespan_weeks_abbr : R.plurals.tstv_timespan_weeks;
        } else if (span < YEAR) {
            count = span / MONTH;
            id = future ? R.plurals.tstv_timespan_in_months
                    : abbreviated ? R.plurals.tstv_timespan_months_abbr : R.plurals.tstv_timespan_months;
        } else {
            count = span / YEAR;
            id = future ? R.plurals.tstv_timespan_in_years
                    : abbreviated ? R.plurals.tstv_timespan_years_abbr : R.plurals.tstv_timespan_years;
        }
        int n = (int) count;
        return res.getQuantityString(id, n, n);
    }
}
