/*
 * Handles the password-recovery form: a text watcher enables the send button only for email-like
 * input, and submit() posts the address through AuthAPI.forgotPassword and reacts to the integer
 * status in the reply. Status 1 shows a success dialog whose OK button replaces this fragment with
 * LoginFragment via openLogin; status 0 marks the email field and status 2 shows an already-sent
 * notice. Transport failures are split into offline, timeout (which opens OverLoadedActivity) and
 * anything else. The views, icon and success dialog are prepared in onCreateView, so submit()
 * relies on onCreateView having run.
 */
package com.alrenor.alrenor.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alrenor.alrenor.OverLoadedActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.response.IntegerStatusRespnonse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotFragment extends Fragment {

    @BindView(R.id.email)
    AutoCompleteTextView mEmailView;
    @BindView(R.id.progress_view)
    View mProgressView;
    @BindView(R.id.login_form)
    View mLoginFormView;
    /**
     * Set in onAttach and used to start OverLoadedActivity when a request times out.
     */
    private Activity activity;
    private View view;
    /**
     * Success dialog built in onCreateView; its OK listener calls openLogin, which also dismisses
     * it.
     */
    private WarningDialog warningDialog;
    /**
     * Disables the button and shows the spinner before the request. Only statuses 0, non-success
     * and network failure re-enable the button; an empty email sends nothing and restores both.
     */
    @OnClick(R.id.forgot_password)
    void submit() {
        if (!isAdded())
            return;
        view.findViewById(R.id.forgot_password).setEnabled(false);
        mProgressView.setVisibility(View.VISIBLE);

        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        if (mEmailView.getText() != null && !mEmailView.getText().toString().equals("")) {
            String email = mEmailView.getText().toString();
            Call<IntegerStatusRespnonse> call = authAPI.forgotPassword(email);
            call.enqueue(new Callback<IntegerStatusRespnonse>() {
                @Override
                public void onResponse(Call<IntegerStatusRespnonse> call, Response<IntegerStatusRespnonse> response) {
                    mProgressView.setVisibility(View.GONE);
                    // A successful reply that arrives while AuthActivity is paused or stopped
                    // takes the else-if branch, so the button is re-enabled and the
                    // unexpected-error snackbar appears instead of the status handling.
                    if (response.isSuccessful() && isAdded() && AuthActivity.isRunning) {
                        // Statuses other than 0, 1 and 2 match no case and change nothing beyond
                        // the spinner already hidden above.
                        switch (response.body().getStatus()) {
                            case 0:
                                YoYo.with(Techniques.Shake)
                                        .playOn(mEmailView);
                                mEmailView.setError(getResources().getString(R.string.recover_email_doesnt_exist), drawable);
                                view.findViewById(R.id.forgot_password).setEnabled(true);
                                break;
                            case 1:
                                warningDialog.show();
                                break;
                            case 2:
                                // This local dialog shadows the field and has no OK listener, so
                                // closing it leaves the user on the recovery form.
                                WarningDialog warningDialog = new WarningDialog(getContext(),
                                        getResources().getString(R.string.recover_sent_already));
                                warningDialog.show();
                                break;
                        }
                    } else if (isAdded()) {
                        view.findViewById(R.id.forgot_password).setEnabled(true);
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                    }
                }

                @Override
                public void onFailure(Call<IntegerStatusRespnonse> call, Throwable t) {
                    if (isAdded()) {
                        view.findViewById(R.id.forgot_password).setEnabled(true);
                        mProgressView.setVisibility(View.GONE);
                        // The placeholder stays when getMessage() returns null, because
                        // toLowerCase then throws and the catch ignores it; "start" does not
                        // contain "timeout", so such failures end in the generic snackbar.
                        String message="start";
                        try {
                            message = t.getMessage().toLowerCase();
                        }catch (Exception ignored){}
                        // Connectivity is tested before the message, so a timeout while offline
                        // still reports no connection.
                        if (!Util.isOnline(getContext())) {
                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                        } else if (message.contains("timeout")) {

                            activity.startActivity(new Intent(activity, OverLoadedActivity.class));
                            activity.overridePendingTransition(R.anim.new_frag_enter, R.anim.old_frag_leave);
                        } else {
                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                        }
                    }
                }
            });

        } else {
            view.findViewById(R.id.forgot_password).setEnabled(true);
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Error icon for the email field, loaded and sized in onCreateView; the status 0 branch passes
     * it to setError.
     */
    private Drawable drawable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ButterKnife.bind(this, view);

        // get Drawable properly to avoid api compatibility.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The two-argument getDrawable with a theme parameter exists from Lollipop on, so
            // older devices use the one-argument form; the bounds set just after are needed
            // because setError draws the icon with the bounds it already has.
            drawable = this.getResources().getDrawable(R.drawable.ico_error, null);
        } else {
            drawable = this.getResources().getDrawable(R.drawable.ico_error);
        }
        // This line sets the "size"
        // of the Drawable to the
        // height and width of
        // Drawables content itself.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        warningDialog = new WarningDialog(getContext(), getResources().getString(R.string.recover_succeess), new WarningDialog.OnOkListener() {
            @Override
            public void onOk() {
               openLogin();
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Because this runs on every edit, any change after a status-0 error also resets
                // the button to match the new text.
                if (isEmailValid(editable.toString()))
                    view.findViewById(R.id.forgot_password).setEnabled(true);
                else
                    view.findViewById(R.id.forgot_password).setEnabled(false);
            }
        });
        // When OverLoadedActivity reports the connection is back, submit() runs again with
        // whatever the email field holds at that moment.
        OverLoadedActivity.initConnectionListener(new OverLoadedActivity.ConnectionListener() {
            @Override
            public void onConnectionGained() {
               submit();
            }

        });
        // Analytics
        AppSpecificUtil.logEvent(getContext(),"view_forgot_password_page","View Forgot Password Page");
        return view;
    }


    private void openLogin() {
        if(!isAdded())
            return;

        try {
            // The dialog is dismissed before the replace; the new LoginFragment is not added to
            // the back stack, and any exception from the transaction is ignored.
            warningDialog.dismiss();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.new_frag_enter, R.anim.old_frag_leave, 0, 0)
                    .replace(R.id.content, new LoginFragment(), "login").commit();
        } catch (Exception ignored) {
        }
    }

    private boolean isEmailValid(String email) {
        // Both tests must pass: the length must be strictly greater than email_min_length, so text
        // of exactly that length keeps the button disabled, and an '@' must appear somewhere.
        return email.length() > getResources().getInteger(R.integer.email_min_length)
                && email.contains("@");
    }
    // Add onAttach Override to catch the context.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity.
        this.activity = (Activity)context;
    }
}
