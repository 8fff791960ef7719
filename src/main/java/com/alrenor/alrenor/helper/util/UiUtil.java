/*
 * Static helpers for an activity's look. They style the support action bar (title, zero elevation
 * and a background from a resource) and set or clear the status bar colour and translucency,
 * guarded by API level. They also fade views to show a pressed state, pick the layout direction
 * from a language name, apply an asset font to tab labels and read the system's navigation bar
 * setting. The setActionAndStatusBar overloads style the action bar and then call
 * setTaskBarColorFromResource, so one colour resource id drives both bars.
 */
package com.alrenor.alrenor.helper.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class UiUtil {


    /**
     * Throws a NullPointerException if the activity has no support action bar, since the result of
     * getSupportActionBar is used unchecked.
     */
    public static ActionBar setActionBar(AppCompatActivity actionBarActivity, String title, int ColorID) {

        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setElevation(0f);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(actionBarActivity.getResources().getDrawable(ColorID));


        return actionBar;
    }

    /**
     * The title comes from a string resource. On Lollipop and later the drawable is resolved with
     * a null theme, and on older devices the single-argument lookup is used.
     */
    public static ActionBar setActionBar(AppCompatActivity actionBarActivity, int titleId, int ColorID) {
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setElevation(0f);
        actionBar.setTitle(actionBarActivity.getResources().getString(titleId));
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            actionBar.setBackgroundDrawable(actionBarActivity.getResources().getDrawable(ColorID, null));

        }else{
            actionBar.setBackgroundDrawable(actionBarActivity.getResources().getDrawable(ColorID));
        }

        return actionBar;
    }

    /**
     * The three effects only change alpha: 0.8 for a normal press, 0.65 for a heavy press, and 1
     * to restore the view fully.
     */
    public static void showPressedEffect(View v) {
        v.setAlpha(.8f);
    }
    public static void showHeavyPressedEffect(View v) {
        v.setAlpha(.65f);
    }

    public static void showUnPressedEffect(View v) {
        v.setAlpha(1f);
    }

    /**
     * Adds or clears FLAG_TRANSLUCENT_STATUS on the activity's window and does nothing else.
     */
    public static void setStatusBarTranslucent(Activity activity, boolean makeTranslucent) {
        if (makeTranslucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The colour argument is a resource id. Before KitKat nothing happens. On Lollipop and
     * Lollipop MR1 the translucent flag is cleared and bar drawing is enabled, but no colour is
     * set. Only Marshmallow and later resolve the id and apply it.
     */
    public static void setTaskBarColorFromResource(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Windows must have FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for setStatusBarColor to
                // take effect. Translucency was cleared just above for the same reason.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(activity.getResources().getColor(color, null));
                }
            }
        }
    }

    /**
     * Takes a colour value rather than a resource id, so it can apply the colour from Lollipop
     * onward without a resource lookup.
     */
    public static void setTaskBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
    }

    public static ActionBar setActionAndStatusBar(AppCompatActivity actionBarActivity, String title, int ColorID) {

        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        assert actionBar != null;
        actionBar.setElevation(0f);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(actionBarActivity.getResources().getDrawable(ColorID));

        // The same id was just loaded as a drawable, and here it is resolved as a colour, so it
        // must name a colour resource.
        setTaskBarColorFromResource(actionBarActivity, ColorID);
        return actionBar;
    }
    public static ActionBar setActionAndStatusBar(AppCompatActivity actionBarActivity, int titleId, int ColorID) {
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setElevation(0f);
        actionBar.setTitle(actionBarActivity.getResources().getString(titleId));
        actionBar.setBackgroundDrawable(actionBarActivity.getResources().getDrawable(ColorID));

        setTaskBarColorFromResource(actionBarActivity, ColorID);

        return actionBar;
    }



    /**
     * The check ignores case: "Arabic" gives RTL and "English" gives LTR, as does any name not in
     * the three-item list. A null language throws.
     */
    public static void setupLayoutDirection(String language, Window window) {
        if(language.toLowerCase().equals("arabic")||language.toLowerCase().equals("farsi")||language.toLowerCase().equals("urdu")){
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            Log.i("app","rtl layout");

        }else{
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            Log.i("app","ltr layout");

        }
    }


    /**
     * Expects the TabLayout's first child to be the tab strip and each of its children to be a
     * ViewGroup, or the casts fail. Every TextView inside a tab gets the font loaded from the
     * assets path fontFullName.
     */
    public static void changeTabsFont(Activity context, TabLayout tabLayout,String fontFullName) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface face = Typeface.createFromAsset(context.getAssets(),fontFullName);
                    ((TextView) tabViewChild).setTypeface(face);
                }
            }
        }
    }


    public static boolean hasNavBar (Resources resources)
    {
        // getIdentifier returns 0 when the platform has no such resource. The id > 0 check
        // therefore means false without calling getBoolean.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
