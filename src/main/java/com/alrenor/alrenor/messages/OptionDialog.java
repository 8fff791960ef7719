/*
 * A popup with four actions for one message: delete, report, share and close. The constructors
 * store the message id, and optionally either the message's on-screen view or its text, which
 * share uses to build an image. onCreate inflates the layout, binds the four views and sends every
 * click to onClick, which dismisses the dialog after each action. Report and delete make
 * asynchronous Retrofit calls through MessageAPI. Share writes a PNG named after the message id
 * under cacheDir/images, then offers that same file through FileProvider, so the save step must
 * finish before the share step builds its URI.
 */
package com.alrenor.alrenor.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.common.ConfirmDialog;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OptionDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.delete)
    View delete;
    @BindView(R.id.report)
    View report;
    @BindView(R.id.exit)
    View exit;
    @BindView(R.id.share)
    View share;
    /**
     * Each constructor creates this from the shared service's Retrofit handler. report and delete
     * both use it with messaggeId.
     */
    private MessageAPI messageAPI;
    private String messaggeId;
    private int position;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * When this is set, share captures this view as it appears on screen. Otherwise messageBody is
     * drawn into the share-card layout.
     */
    private View messageView;
    private String messageBody;

    /**
     * This constructor leaves both messageView and messageBody null, so share takes the
     * drawToBitmap path with a null body.
     */
    OptionDialog(Context context, String messageId, RecyclerView recyclerView, int position) {
        super(context);
        this.messaggeId = messageId;
        this.messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        this.recyclerView = recyclerView;
        this.position = position;
        this.context = context;
    }

    OptionDialog(Context context, String messageId, RecyclerView recyclerView, int position, View messageView) {
        super(context);
        this.messaggeId = messageId;
        this.messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        this.recyclerView = recyclerView;
        this.position = position;
        this.context = context;
        this.messageView = messageView;
    }

    OptionDialog(Context context, String messageId, RecyclerView recyclerView, int position, String messageBody) {
        super(context);
        this.messaggeId = messageId;
        this.messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        this.recyclerView = recyclerView;
        this.position = position;
        this.context = context;
        this.messageBody = messageBody;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView. Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_option);
        // The transparent background lets the layout's own shape show through, and FLAG_DIM_BEHIND
        // dims the screen behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Binding has to come after setContentView, because the generated binding looks the views
        // up in the window's decor view.
        ButterKnife.bind(this);
        report.setOnClickListener(this);
        delete.setOnClickListener(this);
        share.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                dismiss();
                break;
            case R.id.share:
                share();
                break;
            case R.id.report:
                report();
                break;
            case R.id.delete:
                // Delete does not call the server directly. It opens a ConfirmDialog, and delete()
                // runs only when the user confirms there.
                new ConfirmDialog(getContext(), getContext().getResources().getString(R.string.confirm_delete), new ConfirmDialog.OnConfirmDeleteListener() {
                    @Override
                    public void onConfirmDelete() {
                        OptionDialog.this.delete();
                    }
                }).show();
                break;
        }
        // This runs for every id, so after a delete click the option dialog closes while the
        // ConfirmDialog stays up. The confirm callback still reaches delete() through the outer
        // instance.
        dismiss();
    }

    private void report() {
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread.
        messageAPI.report(messaggeId).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // The success message needs both an HTTP success code and status true in the body.
                // Any other response shows nothing and leaves the dialog as it is.
                if (response.isSuccessful() && response.body().status) {
                    new WarningDialog(getContext(), getContext().getResources().getString(R.string.report_successfully)).show();
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                dismiss();
            }
        });
    }

    private void delete() {
        // This follows the same pattern as report but shows no message on success. A non-success
        // response or a false status leaves the dialog open.
        messageAPI.delete(messaggeId).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body().status) {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                dismiss();
            }
        });
    }

    private void share() {
        // The screen width is passed as both width and height, so the drawn share card is a
        // square.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = messageView != null ? captureMessage(messageView)
                : Util.drawToBitmap(context, R.layout.dialog_share_card, width, width, messageBody);
        // Save has to come before share, because shareBitmap only rebuilds the path
        // cacheDir/images/<id>.png and never receives the bitmap itself.
        saveImageToStorage(bitmap, messaggeId);
        shareBitmap(messaggeId);
    }

    private Bitmap captureMessage(View myView) {
        // The drawing cache is switched on only long enough to build a Bitmap from it, then
        // switched off again before the result is returned.
        myView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(myView.getDrawingCache());
        myView.setDrawingCacheEnabled(false);
        return bitmap;

    }

    private void shareBitmap(String imageName) {
        // This path must match the one saveImageToStorage writes to. getUriForFile also needs the
        // authority and the images directory to be configured for a FileProvider, or it throws.
        File imagePath = new File(getContext().getCacheDir(), "images");
        File newFile = new File(imagePath, imageName + ".png");
        Uri contentUri = FileProvider.getUriForFile(getContext(), "sa.dalroren.alrenor.fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // The read grant lets the receiving app open the content URI without file permissions.
            // The MIME type is looked up from the provider using the .png extension.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContext().getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            getContext().startActivity(Intent.createChooser(shareIntent, "Choose an app"));

        }
    }

    /**
     * The image is written as cacheDir/images/<imageName>.png. mkdirs creates the directory when
     * it is missing and does nothing when it exists. PNG output ignores the quality value of 100.
     * An IOException is only printed, and the file may then be missing or partly written.
     */
    public void saveImageToStorage(Bitmap bitmap, String imageName) {
        try {
            OutputStream fOut;

            File cachePath = new File(getContext().getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            fOut = new FileOutputStream(cachePath + "/" + imageName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
