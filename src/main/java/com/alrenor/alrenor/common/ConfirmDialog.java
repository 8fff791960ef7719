/*
 * Shows a two-button confirmation dialog with a caller-supplied message and routes each tap to an
 * optional callback. onCreate inflates the layout, makes the window background transparent with a
 * dim behind it, and wires both buttons to this class. onClick picks the action by view id and
 * then dismisses in every case. When no confirm listener was given, the ok button instead restarts
 * MainActivity in a fresh task from the stored activity, which only the two-argument constructor
 * sets.
 */
package com.alrenor.alrenor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private String message;
    private OnConfirmDeleteListener listener;
    private OnCancelListener cancelListener;

    /**
     * With this constructor no listener is set, so a tap on ok relaunches MainActivity from the
     * given activity.
     */
    public ConfirmDialog(Activity activity, String message) {
        super(activity);
        this.message=message;
        this.activity=activity;
    }

    /**
     * cancelListener may be null, in which case the cancel button only dismisses the dialog.
     */
    public ConfirmDialog(Context context, String message, OnConfirmDeleteListener onConfirmDeleteListener, OnCancelListener onCancelListener) {
        super(context);
        this.message=message;
        listener = onConfirmDeleteListener;
        cancelListener = onCancelListener;
    }

    public ConfirmDialog(Context context, String message, OnConfirmDeleteListener onConfirmDeleteListener) {
        super(context);
        this.message=message;
        listener=onConfirmDeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        // The transparent background lets the layout's own shape show, while FLAG_DIM_BEHIND
        // darkens the screen behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView tvMessage = findViewById(R.id.message);
            View ok = findViewById(R.id.ok);
        View cancel = findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        tvMessage.setText(message);
        cancel.setOnClickListener(this);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (cancelListener != null){
                    cancelListener.onCancelClicked();
                }
                break;
            case R.id.ok:
                if (listener!=null){
                    listener.onConfirmDelete();
                } else {
                    // NEW_TASK together with CLEAR_TASK removes every activity already in the
                    // task, so MainActivity becomes the only one, and finish also ends the calling
                    // activity.
                    Intent i = new Intent(activity,MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    activity.finish();
                }
                break;
        }
        // Reached after either button's callback has run, so the dialog always closes.
        dismiss();
    }
    public interface OnCancelListener {
        void onCancelClicked();
    }

    public interface OnConfirmDeleteListener {
        void onConfirmDelete();
    }
}
