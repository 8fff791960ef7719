package sa.dalroren.timesincetextview;

public final class R {
    public static final class attr {
        public static final int tstv_abbreviated = 2130772291;
    }
    public static final class plurals {
        public static final int tstv_timespan_days = 2131427328;
        public static final int tstv_timespan_days_abbr = 2131427342;
        public static final int tstv_timespan_hours = 2131427329;
        public static final int tstv_timespan_hours_abbr = 2131427343;
        public static final int tstv_timespan_in_days = 2131427330;
        public static final int tstv_timespan_in_hours = 2131427331;
        public static final int tstv_timespan_in_minutes = 2131427332;
        public static final int tstv_timespan_in_months = 2131427333;
        public static final int tstv_timespan_in_seconds = 2131427334;
        public static final int tstv_timespan_in_weeks = 2131427335;
        public static final int tstv_timespan_in_years = 2131427336;
        public static final int tstv_timespan_minutes = 2131427337;
        public static final int tstv_timespan_minutes_abbr = 2131427344;
        public static final int tstv_timespan_months = 2131427338;
        public static final int tstv_timespan_months_abbr = 2131427345;
        public static final int tstv_timespan_seconds = 2131427339;
        public static final int tstv_timespan_seconds_abbr = 2131427346;
        public static final int tstv_timespan_weeks = 2131427340;
        public static final int tstv_timespan_weeks_abbr = 2131427347;
        public static final int tstv_timespan_years = 2131427341;
        public static final int tstv_timespan_years_abbr = 2131427348;
    }
    public static final class string {
        public static final int event_information = 2131296464;
        public static final int tstv_timespan_now = 2131296434;
    }
    public static final class styleable {
        public static final int[] TimeSinceTextView = {
            0x7f010143
        };
        public static final int TimeSinceTextView_tstv_abbreviated = 0;
    }
}
