/*
 * One-button warning dialog that shows a caller-supplied message. onCreate sets the layout and a
 * transparent, dimmed window, binds views through ButterKnife, and routes button taps to onClick.
 * When a general-click listener is set it takes every click and the dialog stays open. Otherwise
 * an ok listener handles the button, and with neither listener the dialog dismisses.
 */
package com.alrenor.alrenor.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.R;

public class WarningDialog extends Dialog implements View.OnClickListener {
    private OnOkListener listener;
    private String message;
    private OnGeneralClickListener generalClickListener;
    @BindView(R.id.message)
    TextView tvMessage;
    @BindView(R.id.button)
    TextView tvButton;


    public WarningDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public WarningDialog(Context context, String message, OnOkListener onOkListener) {
        super(context);
        this.message = message;
        this.listener = onOkListener;

    }

    public WarningDialog(Context context, String message, OnGeneralClickListener generalClickListener) {
        super(context);
        this.message = message;
        this.generalClickListener = generalClickListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_worning);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Fills tvMessage and tvButton through WarningDialog_ViewBinding; it must follow
        // setContentView so the views exist.
        ButterKnife.bind(this);
        tvButton.setOnClickListener(this);
        tvMessage.setText(message);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;


    }

    @Override
    public void onClick(View v) {

        // Neither listener branch dismisses, so closing the dialog is left to the callback.
        if (generalClickListener != null) {
            generalClickListener.onGeneralClick();
        } else if (v.getId() == R.id.button && listener != null) {
            listener.onOk();
        } else {
            dismiss();
        }
    }

    public interface OnOkListener {
        void onOk();
    }

    public interface OnGeneralClickListener {
        void onGeneralClick();
    }


}
