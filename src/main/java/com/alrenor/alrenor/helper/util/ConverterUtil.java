package com.alrenor.alrenor.helper.util;

import android.content.Context;

public class ConverterUtil {

    /**
     * Density-independent pixels to pixels for the context's screen, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
