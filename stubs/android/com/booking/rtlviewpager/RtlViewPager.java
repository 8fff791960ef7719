/*
 * Stand-in for com.booking.rtlviewpager.RtlViewPager, whose served build does not fit the support
 * library used here: a plain support ViewPager with the two usual constructors.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
