/*
 * Shows and edits the signed-in user's account: name and email fields, a password-change entry,
 * and an avatar that can be picked from the gallery, taken with the camera or removed. The fields
 * are filled from a sticky CurrentUser event, which arrives only between onStart and onStop. After
 * that, text watchers set the static isEdited flag and keep MainActivity's shared done button
 * enabled only while validateFields passes. Pressing done runs updateUser, which posts an
 * UpdateUserRequest and, on success, refetches the profile and saves it through DataCenter. Avatar
 * images from either source are scaled to fit 1000x1000, written to the media store, resolved to a
 * file path and uploaded as multipart form data in onActivityResult.
 */
package com.alrenor.alrenor.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.request.UpdateUserRequest;
import com.alrenor.alrenor.api.response.IntegerStatusRespnonse;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.helper.util.Validator;
import com.alrenor.alrenor.messages.MessageDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Needs onAttach to have set activity before any dialog, permission request or content-resolver
 * step runs. It also uses MainActivity's static done, title and isRunning members while it is
 * shown.
 */
public class AccountFragment extends Fragment {
    /**
     * Dialog shown when an avatar upload fails. It is built in onCreateView with the
     * couldnt_upload_image text and is replaced in the upload onFailure path by one with the
     * profile-update-failed text, so each later show uses whichever was built last.
     */
    private WarningDialog warningDialog;
    private File dir;
    /**
     * Host activity, cast in onAttach and used for dialogs, the content resolver and permission
     * requests.
     */
    private FragmentActivity activity;
    private CurrentUser currentUser;
    /**
     * Error icon passed to setError on both fields; its bounds are set in onCreateView so it draws
     * at its intrinsic size.
     */
    private Drawable drawable;
    @BindView(R.id.ET_username)
    EditText etUsername;
    @BindView(R.id.ET_email)
    EditText etEmail;
    @BindView(R.id.ET_password)
    View etPassword;
    @BindView(R.id.profile_image)
    ImageView ivAvatar;
    /**
     * Built anew on each avatar or edit click, and dismissed after a successful upload.
     */
    private ImageOptionDialog imageOptionDialog;
    private AuthAPI authAPI;
    /**
     * Created in onEvent from the received user, so the notification and search settings are sent
     * back as they were; updateUser overwrites only the name and email before sending.
     */
    private UpdateUserRequest updateUserRequest;
    @BindView(R.id.edit)
    View edit;
    private File destImage;
    @BindView(R.id.progress_view)
    View progressView;
    @BindView(R.id.progress_view_image)
    View progressViewImage;
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private static final int IMAGE_PICKER = 10;
    private static final int TAKE_PHOTO = 20;
    /**
     * Request code for the storage permission asked in isReadStoragePermissionGranted and handled
     * in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 1;
    /**
     * Static, so its value outlives this instance. The text watchers set it; onEvent clears it
     * when refilling the fields, and the done handler clears it after calling updateUser.
     */
    public static boolean isEdited = false;
    private View parentView;
    /**
     * True only after onEvent receives a non-empty photo URL; it gates the delete option, so no
     * remove request is sent when no photo is set.
     */
    private boolean enableDelete = true;
    /**
     * Email from the last onEvent. The focus check skips the server lookup while the typed email
     * still equals it.
     */
    private String currentEmail = "";
    private String cameraFile = null;
    /**
     * Kept so that onEvent can detach the previous pair of watchers before attaching new ones.
     */
    private TextWatcher emailWatcher;
    private TextWatcher nameWatcher;
    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup below runs only under isAdded. A detached fragment returns the inflated view
        // with bound fields but no listeners and no API instance.
        parentView = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this,parentView);
        if (isAdded()) {
            // API instance used by the email check, the avatar delete and the upload; updateUser
            // and reloadUserInfo create their own.
            authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
            etPassword.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new ChangePasswordDialog(activity).show();
                }
            });

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // done belongs to MainActivity and is shared across screens, so this screen takes over
            // its visibility and click handler each time its view is created.
            MainActivity.done.setVisibility(View.VISIBLE);
            MainActivity.done.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Sends only when something was typed since the last fill. The flag is cleared
                    // right after, so another tap does nothing until the fields change again.
                    if (isEdited) {
                        updateUser();
                        isEdited = false;
                    }
                }
            });


            // The getDrawable overload that takes a theme exists from API 21; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.drawable.ico_error,null);
            } else {
                drawable = getResources().getDrawable(R.drawable.ico_error);
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            warningDialog = new WarningDialog(getContext(), getResources().getString(R.string.couldnt_upload_image), new WarningDialog.OnGeneralClickListener() {
                @Override
                public void onGeneralClick() {
                    warningDialog.dismiss();
                }
            });

            etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On losing focus, a name at or below name_min_length or at or above
                    // name_max_length gets an error and disables done. If the limits were 2 and
                    // 30, a 2-character name fails and a 3-character one passes. Otherwise done
                    // follows validateFields and isEdited.
                    try {
                        String name = etUsername.getText().toString();
                        if (!hasFocus && (name.length() <= getResources().getInteger(R.integer.name_min_length) || name.length() >= getResources().getInteger(R.integer.name_max_length))) {
                            etUsername.setError(getResources().getString(R.string.name_limit), drawable);
                            MainActivity.done.setEnabled(false);
                        } else {
                            MainActivity.done.setEnabled(validateFields() && isEdited);
                        }
                    }
                    catch (NullPointerException exp) {
                        // Any NullPointerException in the check leaves done disabled.
                        MainActivity.done.setEnabled(false);
                    }
                }
            });

            etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Acts only when the field loses focus. A malformed email gets an error. A
                    // valid email that differs from currentEmail is checked on the server, and an
                    // unchanged one only re-evaluates done.
                    if (!hasFocus) {
                        try {
                            final String email = etEmail.getText().toString().trim();
                            if (Validator.isValidEmail(email)) {
                                if (!currentEmail.equals(email)) {
                                    authAPI.checkEmail(email).enqueue(new Callback<StatusResponse>() {
                                        @Override
                                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                            if (response.isSuccessful()) {
                                                // A true status means the address is already
                                                // registered, so the field is marked and done is
                                                // disabled. False hands done back to the local
                                                // checks.
                                                if (response.body().status) {
                                                    if (isAdded()) {
                                                        etEmail.setError(getResources().getString(R.string.email_already_exists), drawable);
                                                        MainActivity.done.setEnabled(false);
                                                    }
                                                } else {
                                                    MainActivity.done.setEnabled(validateFields() && isEdited);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                                            // A network failure does not block saving; done falls
                                            // back to validateFields and isEdited.
                                            MainActivity.done.setEnabled(validateFields() && isEdited);

                                        }
                                    });
                                } else {
                                    MainActivity.done.setEnabled(validateFields()  && isEdited);
                                }

                            } else {
                                if (isAdded()) {
                                    String message = getResources().getString(R.string.error_invalid_email);
                                    etEmail.setError(message, drawable);
                                    MainActivity.done.setEnabled(false);
                                }
                            }
                        } catch (NullPointerException exp) {
                            // On a NullPointerException, done follows validateFields alone,
                            // without isEdited.
                            MainActivity.done.setEnabled(validateFields());
                        }
                    }
                }
            });

            // One listener serves both the avatar and the edit icon. Each click builds a fresh
            // ImageOptionDialog whose choice starts the gallery, the camera or a server-side
            // delete.
            OnOneOffClickListener onOneOffClickListener = new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    imageOptionDialog = new ImageOptionDialog(getContext(), new ImageOptionDialog.ImageOptionLisstner() {
                        @Override
                        public void onOptionSelected(int optionId) {
                            switch (optionId) {
                                case ImageOptionDialog.CHOOOSE_PHOTO:
                                    // When the permission is missing,
                                    // isReadStoragePermissionGranted requests it and returns
                                    // false. The picker then opens from onRequestPermissionsResult
                                    // if the user grants it.
                                    if (isReadStoragePermissionGranted()) {
                                        openImagePicker();
                                    }

                                    break;
                                case ImageOptionDialog.TAKE_PHOTO:
                                    // Below API 23 permissions are granted at install time, so the
                                    // camera opens directly.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        openBackCamera();

                                    } else {
                                        int PERMISSION_ALL = 1;
                                        String [] PERMISSIONS = {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA
                                        };
                                        // Both storage write and camera are needed because the
                                        // photo is written to the public pictures folder. They are
                                        // requested through the activity, so the answer is
                                        // delivered to the activity's onRequestPermissionsResult,
                                        // not to this fragment's.
                                        if (!hasCameraPermissions(getContext(), PERMISSIONS)) {
                                            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_ALL);
                                        } else {
                                            openBackCamera();
                                        }
                                    }

                                    break;
                                case ImageOptionDialog.DELETE_PHOTO:

                                    // Skips the request when no photo is set.
                                    if (enableDelete) {
                                        authAPI.removeUserAvatar().enqueue(new Callback<StatusResponse>() {
                                            @Override
                                            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                                if (response.isSuccessful()) {
                                                    if (isAdded()) {
                                                        // After removal the profile is refetched and stored,
                                                        // and the default avatar is shown at once rather
                                                        // than after that refetch.
                                                        reloadUserInfo();
                                                        Picasso.with(getContext())
                                                                .load(R.drawable.avatar_defualt)
                                                                .fit()
                                                                .centerCrop()
                                                                .into(ivAvatar);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                                if (isAdded()) {
                                                    // A failure is reported only when the device is
                                                    // offline; other failures show nothing.
                                                    if (!Util.isOnline((activity))) {
                                                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    });
                    imageOptionDialog.show();
                }
            };

            ivAvatar.setOnClickListener(onOneOffClickListener);
            edit.setOnClickListener(onOneOffClickListener);
            AppSpecificUtil.logEvent(getContext(), "view_account_page", "View Account Page");

            // The retry link acts only after a timeout has set isUpdateUserProfilePending. It
            // shows the overload view and sends the update again, and updateUser clears the flag.
            vTryAgain.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (isUpdateUserProfilePending) {
                        vServerOverLoad.setVisibility(View.VISIBLE);
                        updateUser();
                    }
                }
            });
        }

        return parentView;
    }

    /**
     * Names the file from the current time down to the second, so two shots taken in the same
     * second share a path. The path is kept in pictureImagePath for onActivityResult, and
     * EXTRA_OUTPUT asks the camera app to write the full-size photo there.
     */
    private void openBackCamera() {
        String mPath;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mPath = storageDirectory.getAbsolutePath() + "/" + imageFileName;
        pictureImagePath = mPath;
        File newFile = new File(mPath);
        Uri outputFileUri = Uri.fromFile(newFile);
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, TAKE_PHOTO);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the sticky CurrentUser event, so the fields are refilled on every
        // start. EventBus throws if an already registered subscriber registers again, so this
        // pairs with the unregister in onStop.
        EventBus.getDefault().register(this);

    }
    /**
     * Runs on the main thread because it touches views. It copies the user into a new request,
     * shows the name, email and avatar, then re-arms the watchers and leaves done disabled until
     * the user types.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentUser currentUser) {
        this.currentUser = currentUser;
        updateUserRequest = new UpdateUserRequest();

        updateUserRequest.setName(currentUser.getName());
        updateUserRequest.setEmail(currentUser.getEmail());

        currentEmail = currentUser.getEmail();

        updateUserRequest.setNotifyEmail(currentUser.isNotifyEmail());
        updateUserRequest.setNotifyPush(currentUser.isNotifyPush());
        updateUserRequest.setNotifySounds(currentUser.isNotifySounds());
        updateUserRequest.setAppearInSearch(currentUser.isAppearInSearch());
        etEmail.setText(currentUser.getEmail());
        etUsername.setText(currentUser.getName());
        // A null or empty photo URL leaves the image view as it is and turns off deletion.
        if (currentUser.getPhotoURL() != null && !currentUser.getPhotoURL().equals("")) {
            enableDelete = true;
            Picasso.with(activity)
                    .load(currentUser.getPhotoURL())
                    .fit()
                    .centerCrop()
                    .into(ivAvatar);

        } else {
            enableDelete = false;
        }
        // The setText calls above still ran the watchers from the previous call, which set the
        // flag, so it is cleared only after them.
        isEdited = false;

        // Watchers are attached only after the fields are filled, so the first fill never marks
        // the form as edited. Each onEvent call replaces the pair attached by the one before.
        etEmail.removeTextChangedListener(emailWatcher);
        etUsername.removeTextChangedListener(nameWatcher);
        etEmail.addTextChangedListener(emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, even typing the same value back, counts as an edit.
                isEdited = true;
                MainActivity.done.setEnabled(validateFields());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etUsername.addTextChangedListener(nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEdited = true;
                MainActivity.done.setEnabled(validateFields());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done starts disabled after each fill, even if the old watchers enabled it during
        // setText.
        MainActivity.done.setEnabled(false);

    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Opens the gallery to pick one image. If no app handles ACTION_PICK, nothing happens.
     */
    private void openImagePicker() {
        try {

            Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, IMAGE_PICKER);

        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Reads the file path from the media store DATA column of the first row for a content Uri. It
     * returns null when the query gives no cursor, which surfaces as a NullPointerException. The
     * cursor is closed in the finally block whenever one was opened.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (NullPointerException exp) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the aspect ratio while scaling toward the given box. A null image or a non-positive
     * bound is returned unchanged. With a 1000x1000 box, a 4000x3000 photo becomes 1000x750 and a
     * 3000x4000 one becomes 750x1000. A 500x500 image is enlarged to 1000x1000.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (image == null || maxHeight <= 0 || maxWidth <= 0) {
            return image;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            // Width over height, so a 4000x3000 image gives 1.333.
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // The image is fitted to the box height when the box is wider, for its height, than the
            // image. For example, a 1600x900 box with a 4000x3000 image gives 900 * 1.333 = 1200
            // wide and 900 high.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                // Otherwise the width is fitted to the box. With a 1000x1000 box (ratioMax 1.0,
                // not above 1.333), a 4000x3000 image gets height 1000 / 1.333 = 750.
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            // The true flag applies filtering, so the scaled image is smoother.
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches leave filepath either empty or pointing at a media-store file holding the
        // scaled image. Only a non-empty path leads to an upload; a cancelled result or any other
        // request code leaves it empty.
        String filepath = "";
        switch (requestCode) {
            case IMAGE_PICKER:
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        Uri avatarUri = data.getData();
                        if (avatarUri != null) {
                            try {
                                // The full bitmap is loaded before scaling, so a very large image
                                // can throw OutOfMemoryError. It and any other exception leave
                                // filepath empty and are reported to the user.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), avatarUri);
                                // Caps the upload at 1000 pixels on each side while keeping the
                                // proportions.
                                Bitmap resizedBitmap = resize(bitmap, 1000, 1000);
                                // The scaled bitmap is written back through the media store so
                                // that it has a real file to upload.
                                Uri tempUri = getImageUri(getContext(), resizedBitmap);
                                if (tempUri != null) {
                                    filepath = getRealPathFromURI(activity, tempUri);
                                }
                            } catch (OutOfMemoryError exp) {
                                if (isAdded()) {
                                    AppSpecificUtil.showErrorSnackbar(getContext(), parentView,getResources().getString(R.string.couldnt_upload_image));
                                }
                            } catch (Exception e) {
                                if (isAdded()) {
                                    AppSpecificUtil.showErrorSnackbar(getContext(), parentView, getResources().getString(R.string.couldnt_upload_image));
                                }
                            }
                        }
                    }
                }
            break;

            case TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // pictureImagePath was set by openBackCamera before the camera started. If
                        // the camera wrote nothing, the exists check skips the upload.
                        File imgFile = new  File(pictureImagePath);
                        if(imgFile.exists()){
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            bitmap = resize(bitmap, 1000, 1000);
                            Uri tempUri = getImageUri(getContext(), bitmap);
                            // decodeFile returns null for a file it cannot decode; resize passes
                            // null through, and getImageUri then returns null, so both values are
                            // checked.
                            if (bitmap != null && tempUri != null) {
                                filepath = getRealPathFromURI(activity, tempUri);
                            }
                        }
                    } catch (NullPointerException exp) {

                    }

                }
                break;
        }


        // The file goes up as a multipart part named file, under its own name, with the content
        // type multipart/form-data.
        if (filepath != null && !filepath.equals("")) {
            progressViewImage.setVisibility(View.VISIBLE);
            File file = new File(filepath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            authAPI.updateUserAvatar(body).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // The progress view is hidden first, on every response.
                    progressViewImage.setVisibility(View.GONE);
                    // Only a successful response with a true status counts as success. It reloads
                    // the profile so the new photo URL reaches DataCenter.
                    if (response.isSuccessful() && response.body().status && isAdded()) {
                        try {
                            progressViewImage.setVisibility(View.GONE);
                            reloadUserInfo();
                            imageOptionDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other outcome shows warningDialog, but only while the activity is
                        // not finishing and MainActivity reports running.
                        if (!activity.isFinishing() && MainActivity.isRunning) {
                            warningDialog.show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    if (isAdded()) {
                        progressViewImage.setVisibility(View.GONE);
                        // When online, the failure replaces warningDialog with a profile-update
                        // message; offline, it shows the no-connection snackbar.
                        if (Util.isOnline(getContext())) {
                            warningDialog = new WarningDialog(getContext(), getResources().getString(R.string.user_profile_update_failed), new WarningDialog.OnGeneralClickListener() {
                                @Override
                                public void onGeneralClick() {
                                    warningDialog.dismiss();
                                }
                            });
                            if (!activity.isFinishing() && MainActivity.isRunning) {
                                warningDialog.show();
                            }
                        } else {
                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                        }
                    }
                }
            });
        }
    }


    /**
     * Writes the bitmap into the shared media store under the title "Alrenor" and returns its
     * content Uri. Every call adds a new image to the device gallery. It returns null when an
     * exception in the catch list is thrown, for example for a null bitmap.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Uri uri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage returns the new item's content Uri as a string, or null when the insert
            // fails. Uri.parse then throws a NullPointerException, which the catch below turns
            // into a null result.
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Alrenor", null);
            uri = Uri.parse(path);
        } catch (NullPointerException  | IllegalStateException exp) {

        }

        return uri;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets MainActivity's shared title each time this screen resumes.
        MainActivity.title.setText(getResources().getString(R.string.account));
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is already granted. Otherwise it requests the
     * permission through the fragment and returns false, because the list then holds exactly one
     * entry.
     */
    private boolean isReadStoragePermissionGranted() {
        int permissionState = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        // If the permission is not granted ...
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
                /* ... then add it to the list of permissions we have to request */
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // If we need to ask for any permissions from the user ...
            if (!listPermissionsNeeded.isEmpty()) {
                // Asked through the fragment, so the answer reaches its onRequestPermissionsResult.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
                return false;
            }


        } else {
            return true;
        }
        return true;

    }

    /**
     * Same shape as the storage check, but for CAMERA. It asks through the activity with request
     * code 6 and returns false while the permission is missing.
     */
    private boolean isCameraPermissionGranted() {
        int permissionState = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();
        // If the permission is not granted ...
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
                /* ... then add it to the list of permissions we have to request */
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            // If we need to ask for any permissions from the user ...
            if (!listPermissionsNeeded.isEmpty()) {

                int MY_PERMISSIONS_REQUEST_TAKE_PHOTO = 6;
                ActivityCompat.requestPermissions(activity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        MY_PERMISSIONS_REQUEST_TAKE_PHOTO);
                return false;
            }


        } else {
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only the storage request. A grant opens the picker right away; a denial, or a
        // cancelled request with empty arrays, does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();

                }
                return;
            }
        }
    }

    /**
     * Fetches the profile and saves it through DataCenter. A failure is dropped without any
     * message.
     */
    private void reloadUserInfo() {
        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        authAPI.getUserProfile().enqueue(new Callback<CurrentUser>() {
            @Override
            public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                if (response.isSuccessful()) {
                    DataCenter.getInstance().saveUser(response.body());

                }
            }

            @Override
            public void onFailure(Call<CurrentUser> call, Throwable t) {

            }
        });
    }
    /**
     * Set only when an update times out. The try-again link needs it, and updateUser clears it at
     * start.
     */
    private boolean isUpdateUserProfilePending = false;
    @BindView(R.id.v_severOverLoad)
    View vServerOverLoad;
    @BindView(R.id.tv_tryAgain)
    View vTryAgain;
    /**
     * Checks the email and name against their own limits, then sends them in updateUserRequest.
     * Status 0 refetches and saves the profile and shows a success dialog, status 1 marks the
     * email as taken, and other statuses do nothing. Invalid fields get inline errors instead of a
     * request.
     */
    private void updateUser() {
        isUpdateUserProfilePending = false;


        try {

            // The email must be well formed, and its length must lie strictly between
            // email_min_length and email_max_length.
            boolean isEmailValid =  Validator.isValidEmail(etEmail.getText().toString())
                    && etEmail.getText().toString().length() > getResources().getInteger(R.integer.email_min_length)
                    && etEmail.getText().toString().length() < getResources().getInteger(R.integer.email_max_length);



            // Uses the username_* limits, which are separate resources from the name_* limits that
            // validateFields uses.
            boolean isUserNameValid =  (etUsername.getText() != null &&
                    etUsername.getText().toString().length() > getResources().getInteger(R.integer.username_min_length)
                    && etUsername.getText().toString().length() < getResources().getInteger(R.integer.username_max_length));


            if (isEmailValid && isUserNameValid) {
                progressView.setVisibility(View.VISIBLE);
                updateUserRequest.setEmail(etEmail.getText().toString());
                updateUserRequest.setName(etUsername.getText().toString());
                final AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
                authAPI.updateUser(updateUserRequest).enqueue(new Callback<IntegerStatusRespnonse>() {
                    @Override
                    public void onResponse(Call<IntegerStatusRespnonse> call, Response<IntegerStatusRespnonse> response) {
                        progressView.setVisibility(View.GONE);
                        if (response.isSuccessful() && isAdded()) {
                            if (vServerOverLoad.isShown()) {
                                vServerOverLoad.setVisibility(View.GONE);
                            }
                            switch (response.body().getStatus()) {
                                case 0:
                                    // Reuses the same API instance. If this refetch fails, a
                                    // MessageDialog offers to rerun the whole update.
                                    authAPI.getUserProfile().enqueue(new Callback<CurrentUser>() {
                                        @Override
                                        public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                                            if (response.isSuccessful() && isAdded()) {
                                                MainActivity.done.setEnabled(false);
                                                DataCenter.getInstance().saveUser(response.body());
                                                WarningDialog newWarningDialog = new WarningDialog(activity, getResources().getString(R.string.user_updated_successfully));
                                                newWarningDialog.show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<CurrentUser> call, Throwable t) {
                                            if (isAdded()) {
                                                new MessageDialog(activity, 2, new MessageDialog.OnTryAgain() {
                                                    @Override
                                                    public void onTryAgain() {
                                                        updateUser();
                                                    }
                                                }).show();
                                            }

                                        }
                                    });
                                    break;

                                // Status 1 means the email is already taken
                                case 1:
                                    etEmail.setError(getResources().getString(R.string.email_already_exists), drawable);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IntegerStatusRespnonse> call, Throwable t) {
                        if (isAdded()) {
                            progressView.setVisibility(View.GONE);
                            vServerOverLoad.setVisibility(View.GONE);
                            // The placeholder keeps message non-null when the throwable has no
                            // message, so the contains check below does not throw.
                            String message = "start";
                            try {
                                message = t.getMessage().toLowerCase();
                            } catch (Exception exp) {

                            }

                            // An offline failure offers a retry dialog. A message containing
                            // timeout shows the overload view and arms the try-again link.
                            // Anything else shows a snackbar.
                            if (!Util.isOnline(getContext())) {

                                new MessageDialog(activity, 2, new MessageDialog.OnTryAgain() {
                                    @Override
                                    public void onTryAgain() {
                                        updateUser();
                                    }
                                }).show();

                            } else if (message.contains("timeout")) {
                                isUpdateUserProfilePending = true;
                                vServerOverLoad.setVisibility(View.VISIBLE);

                            } else {
                                AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.user_profile_update_failed));
                            }
                        }



                    }
                });
            } else {
                // Each failing field gets its own error, so both can be marked at once.
                if (!isEmailValid) {
                    etEmail.setError(getResources().getString(R.string.error_invalid_email), drawable);
                }

                if (!isUserNameValid) {
                    etUsername.setError(getResources().getString(R.string.error_invalid_domain), drawable);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns false at the first listed permission that is not granted. Below API 23, or with a
     * null context or array, it returns true without checking anything.
     */
    private static boolean hasCameraPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Path of the photo the camera app is asked to write; set by openBackCamera and read in
     * onActivityResult.
     */
    private String pictureImagePath = "";
    /**
     * True only while the fragment is attached, the email passes Validator and the name length
     * lies strictly between name_min_length and name_max_length. With limits 2 and 30, lengths 3
     * to 29 pass. A NullPointerException gives false.
     */
    private boolean validateFields() {
        if (isAdded()) {
            try {
                String email = etEmail.getText().toString();
                String name = etUsername.getText().toString();

                return (Validator.isValidEmail(email) && name.length() > getResources().getInteger(R.integer.name_min_length) && name.length() < getResources().getInteger(R.integer.name_max_length));
            } catch (NullPointerException exp) {

            }
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity. The reference stays set for the
        // callbacks that run later.
        activity = (FragmentActivity) context;
    }


}
