/*
 * Shows a titleless dialog where the user enters the current password, a new password and a
 * confirmation, then sends a change request through Retrofit. Focus listeners check each field
 * when it loses focus and set inline errors. Text watchers track the field lengths. Both kinds of
 * listener write submit's enabled state, so whichever fired last decides it. The new-password
 * focus listener sets isValidPassword, which the other two focus listeners read. Clicks go through
 * onClick: cancel and exit dismiss, and submit runs changeUser, which checks the fields again and
 * enqueues the request.
 */
package com.alrenor.alrenor.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.request.UpdatePasswordRequest;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.messages.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {


    @BindView(R.id.submit)
    View submit;
    @BindView(R.id.exit)
    View exit;
    @BindView(R.id.cancel)
    View cancel;
    @BindView(R.id.progress_view)
    View vProgress;
    @BindView(R.id.current_password)
    EditText etCurrentPassword;
    @BindView(R.id.new_password)
    EditText etNewPassword;
    @BindView(R.id.conf_new_password)
    EditText etConfPassword;
    private Activity activity;
    private WarningDialog warningDialog;
    /**
     * The error icon passed with every setError call. Its bounds are set in onCreate because
     * setError draws the icon using the bounds it already has.
     */
    private Drawable drawable;
    /**
     * These three lengths are written only by the text watchers. Starting at 0 keeps submit off
     * from those watchers until all three fields have had text typed in.
     */
    private int confPassLength = 0;
    private int newpassLength = 0;
    private int currentPasswordLength = 0;
    /**
     * Becomes true only when the new password loses focus with a length inside the configured
     * limits. The text watchers never reset it, so it keeps its last focus-time value while the
     * user types.
     */
    boolean isValidPassword = false;

    public ChangePasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two-argument getDrawable that takes a theme exists only from Lollipop on; older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = activity.getResources().getDrawable(R.drawable.ico_error, null);
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.ico_error);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must follow setContentView, because the binding looks views up from the window's
        // decor view.
        ButterKnife.bind(this);
        // The text watchers below re-enable submit whenever all three fields are non-empty. For
        // that reason changeUser repeats the emptiness, length and match checks itself.
        etCurrentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    boolean isPasswodsEqual = etNewPassword.getText().toString().equals(etConfPassword.getText().toString());
                    // Example: a valid new password, a confirmation that matches and a non-empty
                    // current password enable submit. If any one of the three fails, submit is
                    // disabled.
                    submit.setEnabled(isValidPassword && etCurrentPassword.getText().toString().length() > 0 && isPasswodsEqual);
                    if (etCurrentPassword.getText().toString().length() <= 0) {
                        etCurrentPassword.setError(getContext().getResources().getString(R.string.error_field_required), drawable);

                    }
                }
            }
        });
        etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        // The comparisons are strict, so lengths exactly equal to the minimum or
                        // the maximum are accepted.
                        if (etNewPassword.getText().toString().length() < getContext().getResources().getInteger(R.integer.password_min_length) || etNewPassword.getText().toString().length() > getContext().getResources().getInteger(R.integer.password_max_length)) {
                            etNewPassword.setError(getContext().getResources().getString(R.string.password_limit), drawable);
                            submit.setEnabled(false);
                            isValidPassword = false;
                        } else {
                            boolean isPasswodsEqual = etNewPassword.getText().toString().equals(etConfPassword.getText().toString());
                            // A length inside the limits is not enough on its own; submit also
                            // needs the confirmation to match at this moment.
                            submit.setEnabled(isPasswodsEqual);
                            isValidPassword = true;
                        }

                    } catch (NullPointerException nulll) {
                        submit.setEnabled(false);
                        isValidPassword = false;
                    }
                }
            }
        });
        etConfPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    boolean isPasswodsEqual = etNewPassword.getText().toString().equals(etConfPassword.getText().toString());
                    // Submit is disabled on a mismatch, but the error is shown only on the
                    // confirmation field.
                    submit.setEnabled(isValidPassword && isPasswodsEqual);
                    if (!isPasswodsEqual)
                        etConfPassword.setError(getContext().getResources().getString(R.string.not_matched), drawable);
                }
            }
        });
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher stores its own field's length and then recomputes submit from all
                // three stored lengths. Format and match are not checked here.
                newpassLength = s.length();
                submit.setEnabled(newpassLength > 0 && confPassLength > 0 && currentPasswordLength > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confPassLength = s.length();
                submit.setEnabled(newpassLength > 0 && confPassLength > 0 && currentPasswordLength > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCurrentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentPasswordLength = s.length();
                submit.setEnabled(newpassLength > 0 && confPassLength > 0 && currentPasswordLength > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        exit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both cancel and exit simply dismiss; only submit starts a request.
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.exit:
                dismiss();
                break;
            case R.id.submit:
                changeUser();
                break;
        }
    }

    private void changeUser() {
        // If any field is empty, every empty field is marked and nothing is sent.
        if (etNewPassword.getText() == null || etNewPassword.getText().toString().equals("")
                || etConfPassword.getText() == null || etConfPassword.getText().toString().equals("")
                || etCurrentPassword.getText() == null || etCurrentPassword.getText().toString().equals("")
                ) {
            if (etConfPassword.getText() == null || etConfPassword.getText().toString().equals("")) {
                etConfPassword.setError(activity.getResources().getString(R.string.error_field_required), drawable);
            }
            if (etNewPassword.getText() == null || etNewPassword.getText().toString().equals("")) {
                etNewPassword.setError(activity.getResources().getString(R.string.error_field_required), drawable);
            }
            if (etCurrentPassword.getText() == null || etCurrentPassword.getText().toString().equals("")) {
                etCurrentPassword.setError(activity.getResources().getString(R.string.error_field_required), drawable);
            }
        } else if (etNewPassword.getText().toString().length() < activity.getResources().getInteger(R.integer.password_min_length)
                || etNewPassword.getText().toString().length() > activity.getResources().getInteger(R.integer.password_max_length)) {
            // The length limits are checked here too, as the text watchers enable submit without
            // them.
            etNewPassword.setError(activity.getResources().getString(R.string.password_limit), drawable);
        } else {

            // The match check comes only after the emptiness and length checks, so a mismatch
            // error never hides a missing-field error.
            if (etNewPassword.getText().toString().equals(etConfPassword.getText().toString())) {

                // Disabling submit and showing progress stops a second request from being sent
                // while one is in flight.
                submit.setEnabled(false);
                vProgress.setVisibility(View.VISIBLE);
                // A fresh AuthAPI proxy is built from the shared Retrofit instance on each submit.
                AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
                final String oldPassword = etCurrentPassword.getText().toString();
                final String newPassword = etNewPassword.getText().toString();
                UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
                updatePasswordRequest.setNewPassword(newPassword);
                updatePasswordRequest.setOldPassword(oldPassword);
                // enqueue runs the call asynchronously. On Android, Retrofit delivers the
                // callbacks on the main thread, so they can touch views directly.
                authAPI.changePassword(updatePasswordRequest).
                        enqueue(new Callback<StatusResponse>() {
                            @Override
                            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                // Progress is hidden and submit re-enabled before the result is
                                // examined, so the user can retry whatever the outcome.
                                vProgress.setVisibility(View.GONE);
                                submit.setEnabled(true);
                                if (response.isSuccessful()) {
                                    // A successful HTTP response whose status is false gets the
                                    // same wrong-old-password error as a non-success HTTP
                                    // response.
                                    if (response.body().status) {

                                        warningDialog = new WarningDialog(getContext(), getContext().getResources().getString(R.string.password_Changed_success), new WarningDialog.OnOkListener() {
                                            @Override
                                            public void onOk() {

                                                dismiss();
                                                warningDialog.dismiss();
                                            }
                                        });

                                        warningDialog.show();
                                        // This dialog is dismissed right after the success warning
                                        // appears. The warning's OK handler dismisses both, and
                                        // dismissing an already closed dialog has no effect.
                                        dismiss();
                                    } else {
                                        etCurrentPassword.setError(activity.getResources().getString(R.string.incorrect_old_password), drawable);
                                    }
                                } else {
                                    etCurrentPassword.setError(activity.getResources().getString(R.string.incorrect_old_password), drawable);
                                }
                            }

                            @Override
                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                vProgress.setVisibility(View.GONE);
                                // Retry calls changeUser again, so validation runs on whatever the
                                // fields hold at that moment before the request is sent again.
                                new MessageDialog(activity, 2, new MessageDialog.OnTryAgain() {
                                    @Override
                                    public void onTryAgain() {
                                        changeUser();
                                    }
                                }).show();
                                submit.setEnabled(true);
                            }
                        });
            } else {
                // A mismatch marks both fields and re-enables submit, so the user can correct
                // either one and submit again.
                etNewPassword.setError(activity.getResources().getString(R.string.not_matched), drawable);
                etConfPassword.setError(activity.getResources().getString(R.string.not_matched), drawable);
                submit.setEnabled(true);
            }

        }
    }

}
