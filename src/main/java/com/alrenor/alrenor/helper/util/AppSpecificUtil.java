/*
 * Static UI helpers that add or remove a verified badge drawn at the end of a TextView. They also
 * show a long Snackbar whose text comes from a custom inflated layout in the Cairo font, and log a
 * Firebase Analytics event.
 */
package com.alrenor.alrenor.helper.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrenor.alrenor.R;
import com.tsengvn.typekit.Typekit;

public class AppSpecificUtil {


    public static void setVarified(TextView tvUsername) {
        // Relative placement puts the badge at the end edge, so it moves to the left in
        // right-to-left layouts. The drawable padding is 20 pixels.
        tvUsername.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ico_verified, 0);
        tvUsername.setCompoundDrawablePadding(20);
    }

    public static void setVarifiedSmall(TextView tvUsername) {
        tvUsername.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ico_verified_small, 0);
        tvUsername.setCompoundDrawablePadding(20);
    }

    public static void cleerVarified(TextView tvUsername) {
        // Passing zero for every position removes all compound drawables.
        tvUsername.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        tvUsername.setCompoundDrawablePadding(20);
    }


    public static void showErrorSnackbar(Context mContext, View container, String message) {
        // With a null container nothing is shown.
        if (container != null) {
            Snackbar snackbar = Snackbar.make(container, "", Snackbar.LENGTH_LONG);

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            TextView textView = layout.findViewById(R.id.snackbar_text);
            // INVISIBLE hides the built-in message but keeps its space in the layout.
            textView.setVisibility(View.INVISIBLE);

            View snackView = LayoutInflater.from(mContext).inflate(R.layout.helper_snackbar, null);
            TextView messageTV = snackView.findViewById(R.id.text);
            Typeface typeface = Typekit.createFromAsset(mContext, "Cairo-Regular.ttf");
            messageTV.setTypeface(typeface);
            messageTV.setTextColor(Color.WHITE);

            messageTV.setText(message);

            // Index 0 places the custom view before the Snackbar's own children.
            layout.addView(snackView, 0);
            snackbar.show();
        }
    }

    public static void logEvent(Context context, String EventID, String EventName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, EventID);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, EventName);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // The ID is also used as the event name. Any exception is swallowed, so a failed log
            // gives no sign.
            firebaseAnalytics.logEvent(EventID, bundle);
        } catch (Exception e) {

        }
    }

}
