/*
 * Dialog that reports the result of sending a message, chosen by an integer type. Type 1 shows a
 * thank-you text with an OK button, and OK makes the host activity go back. Type 2 shows a
 * no-internet text with a try-again button that calls the OnTryAgain listener. Every click closes
 * the dialog, and any other type keeps the layout as inflated.
 */
package com.alrenor.alrenor.messages;

import android.app.Activity;
import android.app.Dialog;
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
import com.alrenor.alrenor.api.request.MessageRequest;

/**
 * Message dialog
 */
public class MessageDialog extends Dialog implements View.OnClickListener
{
    @BindView(R.id.no_internet_icn) View noInternetIcn;
    @BindView(R.id.successful_icn) View successfulIcn;
    @BindView(R.id.ok) View ok;
    @BindView(R.id.cancel) View cancel;
    @BindView(R.id.desc) TextView tvDesc;
    @BindView(R.id.desc_title) TextView tvTitlrDesc;

    Activity activity;
    /**
     * Read once in onCreate: 1 is success, 2 is no internet, and other values leave the views
     * untouched.
     */
    int type;
    MessageRequest messageRequest;


    public MessageDialog(Activity activity, int dialogType) {
        super(activity);
        this.activity = activity;
        this.type = dialogType;
    }

    /**
     * The only constructor that sets the listener. With the other two, try-again just closes the
     * dialog.
     */
    public MessageDialog(Activity activity, int dialogType,OnTryAgain onTryAgain) {
        super(activity);
        this.activity = activity;
        this.type = dialogType;
        this.listener=onTryAgain;
    }

    public MessageDialog(Activity activity, int dialogType,MessageRequest messageRequest) {
        super(activity);
        this.activity = activity;
        this.type = dialogType;
        this.messageRequest = messageRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_message_response);

        // The transparent window background lets the layout's own shape show, and FLAG_DIM_BEHIND
        // darkens the screen behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // Binding has to come after setContentView, since the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        switch (type) {

            case 1://Message sent successfully
                cancel.setVisibility(View.GONE);
                noInternetIcn.setVisibility(View.GONE);
                ok.setVisibility(View.VISIBLE);
                successfulIcn.setVisibility(View.VISIBLE);
                tvTitlrDesc.setText(activity.getResources().getString(R.string.thanks));
                tvDesc.setText(activity.getResources().getString(R.string.thx_desc));

                break;
            case 2://No internet
                cancel.setVisibility(View.VISIBLE);
                noInternetIcn.setVisibility(View.VISIBLE);
                ok.setVisibility(View.GONE);
                successfulIcn.setVisibility(View.GONE);
                tvTitlrDesc.setText(activity.getResources().getString(R.string.no_internet));
                tvDesc.setText(activity.getResources().getString(R.string.no_internet_desc));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ok:
                // OK sends a back press to the host activity, which may close it, and the dialog
                // is then dismissed below.
                activity.onBackPressed();
                break;
            case R.id.cancel://try again
                if (listener != null) {
                    listener.onTryAgain();
                }
                break;
            default:
                break;
        }
        // Runs after every click, so try-again also closes the dialog once the listener returns.
        dismiss();

    }

    private OnTryAgain listener;

    public interface OnTryAgain {
        void onTryAgain();
    }
}
