package com.alrenor.alrenor.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Context whose configuration carries the given language, so its resources and layout direction
 * follow it (right to left for Arabic). Activities wrap their base context with it in
 * attachBaseContext.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrap(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (language != null && !language.equals("")) {
            // setLocale also sets the layout direction from the locale.
            configuration.setLocale(new Locale(language));
        }
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
