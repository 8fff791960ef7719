/*
 * A bottom-anchored dialog without a title offers three photo actions and reports the chosen one
 * as an int code to the listener given in the constructor. Choosing or taking a photo reports at
 * once. Delete first opens a ConfirmDialog and reports DELETE_PHOTO only when that is confirmed.
 * Picking an option does not dismiss this dialog; only a click whose view id matches none of the
 * three reaches the dismiss branch.
 */
package com.alrenor.alrenor.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrenor.alrenor.R;
import com.alrenor.alrenor.common.ConfirmDialog;

public class ImageOptionDialog extends Dialog implements View.OnClickListener{

    /**
     * These codes are handed to onOptionSelected, and each of the three view ids in onClick maps
     * to exactly one of them.
     */
    public static final int CHOOOSE_PHOTO=1;
    public static final int TAKE_PHOTO=2;
    public static final int DELETE_PHOTO=3;
    private View pickImage;
    private View takePhoto;
    private View deleteImaeg;
    private ImageOptionLisstner listener;

    public ImageOptionDialog(Context context,ImageOptionLisstner onOptionSelectedListener) {
        super(context);
        listener=onOptionSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_picker);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame, and FLAG_DIM_BEHIND darkens the screen behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Window window=getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity places the dialog against the bottom edge of the screen instead of the
        // centre.
        wlp.gravity=Gravity.BOTTOM;
        window.setAttributes(wlp);
        takePhoto=findViewById(R.id.take_photo);
        pickImage=findViewById(R.id.choose_photo);
        deleteImaeg=findViewById(R.id.delete_photo);
        takePhoto.setOnClickListener(this);
        pickImage.setOnClickListener(this);
        deleteImaeg.setOnClickListener(this);

        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.choose_photo:
                listener.onOptionSelected(CHOOOSE_PHOTO);
                break;
            case R.id.delete_photo:
                // Nothing reaches the listener if the confirmation is declined.
                ConfirmDialog deleteDialog=new ConfirmDialog(getContext(), getContext().getResources().getString(R.string.confirm_delete_photo), new ConfirmDialog.OnConfirmDeleteListener() {
                    @Override
                    public void onConfirmDelete() {
                        listener.onOptionSelected(ImageOptionDialog.DELETE_PHOTO);
                    }
                });
                deleteDialog.show();
                break;
            case R.id.take_photo:
                listener.onOptionSelected(TAKE_PHOTO);
                break;
            default:
                this.dismiss();
        }
    }

    public interface ImageOptionLisstner{
        void onOptionSelected(int option);
    }
}
