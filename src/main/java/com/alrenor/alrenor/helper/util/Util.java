package com.alrenor.alrenor.helper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrenor.alrenor.R;

public class Util {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Inflates the layout, puts the text into its TextView with the id text, lays it out at exactly
     * width by height pixels and draws it into a new bitmap of that size.
     */
    public static Bitmap drawToBitmap(Context context, int layoutId, int width, int height, String text) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);

        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Opens the account in the Twitter app, or in the browser when no app handles it.
     */
    public static void openTwitterAcount(Activity activity, String screenName) {
        openInAppOrBrowser(activity, "twitter://user?screen_name=" + screenName,
                "https://twitter.com/" + screenName);
    }

    /**
     * Opens the page in the Facebook app, or in the browser when no app handles it.
     */
    public static void openFacebookAccount(Activity activity, String pageName) {
        String webUrl = "https://www.facebook.com/" + pageName;
        openInAppOrBrowser(activity, "fb://facewebmodal/f?href=" + webUrl, webUrl);
    }

    private static void openInAppOrBrowser(Activity activity, String appUri, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
