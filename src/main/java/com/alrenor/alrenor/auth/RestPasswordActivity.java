/*
 * Shows a reset-password form. It checks the email and both password fields against length limits
 * from integer resources and requires the two passwords to match. It then sends the email, the new
 * password and a code taken from the launching intent to the auth API. onCreate sets up fonts,
 * binds views, reads the code, prepares the error icon, creates the API client and installs the
 * click handler. That handler either reports field errors or builds restPasswordBody and calls
 * submitResetPassword. While a request is in flight the assign button is disabled; a success
 * dialog leads to AuthActivity, and a network failure offers a retry of the same body.
 */
package com.alrenor.alrenor.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.RestPasswordBody;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.LocaleContextWrapper;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Validator;
import com.alrenor.alrenor.messages.MessageDialog;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestPasswordActivity extends AppCompatActivity {
    /**
     * Rebuilt on each valid submit and reused unchanged when the failure dialog's retry calls
     * submitResetPassword again.
     */
    private RestPasswordBody restPasswordBody = null;
    private AuthAPI authAPI;
    private WarningDialog warningDialog;
    private Drawable drawable;
    private MessageDialog messageDialog;
    /**
     * Taken from the intent extra "code", or an empty string when that extra is absent.
     */
    private String code;
    @BindView(R.id.email)
    EditText etEmail;
    @BindView(R.id.new_password)
    EditText etNewPassword;
    @BindView(R.id.conf_new_password)
    EditText etConfNewPassword;
    @BindView(R.id.assign)
    View vAssign;
    @BindView(R.id.progress_view)
    View vProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the four Cairo font files for normal, bold, italic and bold-italic styles on
        // the shared Typekit instance; the TypekitContextWrapper set in attachBaseContext applies
        // them.
        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(RestPasswordActivity.this, "Cairo-Regular.ttf"))
                .addBold(Typekit.createFromAsset(RestPasswordActivity.this, "Cairo-Bold.ttf"))
                .addItalic(Typekit.createFromAsset(RestPasswordActivity.this, "Cairo-Light.ttf"))
                .addBoldItalic(Typekit.createFromAsset(RestPasswordActivity.this, "Cairo-SemiBold.ttf"));
        setContentView(R.layout.fragment_reset_password);
        // Binding must follow setContentView, since the views are looked up in the inflated window
        // content.
        ButterKnife.bind(this);
        if (getIntent().getExtras().getString("code") != null)
            code = getIntent().getExtras().getString("code");
        else
            code = "";
        vAssign.setEnabled(true);
        // The getDrawable overload taking a theme exists only from API 21 (Lollipop); older
        // devices use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(
                    R.drawable.ico_error, null);
        } else{
            drawable = getResources().getDrawable(
                    R.drawable.ico_error);
        }
        // setError with a Drawable requires the icon to already have bounds, otherwise it is not
        // drawn; here they are its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        vAssign.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                try{
                    String email = etEmail.getText().toString();
                    String password = etNewPassword.getText().toString();
                    String confPass = etConfNewPassword.getText().toString();
                    int maxEmailLength = getResources().getInteger(R.integer.email_max_length);
                    int maxPassLength = getResources().getInteger(R.integer.password_max_length);
                    int minEmailLength = getResources().getInteger(R.integer.email_min_length);
                    int minPassLength = getResources().getInteger(R.integer.password_min_length);
                    // Lengths are checked inclusively: with a minimum of 8 and a maximum of 20, a
                    // 7-character value fails while 8 and 20 both pass.
                    boolean isEmailValid = Validator.isValidEmail(email) &&
                            email.length() >= minEmailLength && email.length() <= maxEmailLength;
                    boolean isPasswordValid = password.length() >= minPassLength && password.length() <= maxPassLength;
                    boolean isConfPasswordValid = confPass.length() >= minPassLength && confPass.length() <= maxPassLength;
                    // The request is sent only when the email and both passwords are within limits
                    // and the two passwords are identical.
                    if (isEmailValid && isConfPasswordValid && isPasswordValid && password.equals(confPass)) {
                        restPasswordBody = new RestPasswordBody();
                        restPasswordBody.setEmail(email);
                        restPasswordBody.setPassword(password);
                        restPasswordBody.setCode(code);
                        submitResetPassword();
                    } else {
                        // A mismatch is reported on its own: when the passwords differ, the email
                        // and length errors are not shown, even if the email is also invalid.
                        if(!password.equals(confPass)){
                            YoYo.with(Techniques.Shake).playOn(etConfNewPassword);
                            YoYo.with(Techniques.Shake).playOn(etNewPassword);
                            etConfNewPassword.setError(getResources().getString(R.string.not_matched), drawable);
                            etNewPassword.setError(getResources().getString(R.string.not_matched), drawable);
                        }else {
                            // With matching passwords, each failing field gets its own error and
                            // shake, so several errors can appear at once.
                            if (!isEmailValid) {
                                etEmail.setError(getResources().getString(R.string.error_invalid_email));
                                YoYo.with(Techniques.Shake).playOn(etEmail);
                            }
                            if (!isConfPasswordValid) {
                                etConfNewPassword.setError(getResources().getString(R.string.error_invalid_password));
                                YoYo.with(Techniques.Shake).playOn(etConfNewPassword);
                            }
                            if (!isPasswordValid) {
                                etNewPassword.setError(getResources().getString(R.string.error_invalid_password));
                                YoYo.with(Techniques.Shake).playOn(etNewPassword);
                            }
                        }
                    }
                }catch (NullPointerException e){
                    if (etEmail.getText() == null){
                        etEmail.setError(getResources().getString(R.string.empty_email));
                        YoYo.with(Techniques.Shake).playOn(etEmail);
                    }
                    if (etNewPassword.getText() == null){
                        etNewPassword.setError(getResources().getString(R.string.empty_pass));
                        YoYo.with(Techniques.Shake).playOn(etNewPassword);
                    }
                    if (etConfNewPassword.getText() == null){
                        etConfNewPassword.setError(getResources().getString(R.string.empty_conf_pass));
                        YoYo.with(Techniques.Shake).playOn(etConfNewPassword);
                    }
                }
            }
        });
    }

    private void submitResetPassword(){
        // The progress view is shown and the button disabled until one of the callbacks runs, so a
        // second request cannot start while one is pending.
        vProgress.setVisibility(View.VISIBLE);
        vAssign.setEnabled(false);
        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so they can update views directly.
        authAPI.restPAssword(restPasswordBody).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                vProgress.setVisibility(View.GONE);
                vAssign.setEnabled(true);
                // When the response is not successful, for example for a wrong or expired code,
                // an error snackbar is shown and the form can be sent again.
                if (response.isSuccessful()){
                    // Pressing OK dismisses the dialog, opens AuthActivity and finishes this
                    // activity, so back does not return to the form.
                    warningDialog = new WarningDialog(RestPasswordActivity.this, getResources().getString(R.string.new_pass_success), new WarningDialog.OnOkListener() {
                        @Override
                        public void onOk() {
                            warningDialog.dismiss();
                            startActivity(new Intent(RestPasswordActivity.this, AuthActivity.class));;
                            finish();
                        }
                    });
                    warningDialog.show();
                } else {
                    AppSpecificUtil.showErrorSnackbar(RestPasswordActivity.this, vAssign, getResources().getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                vProgress.setVisibility(View.GONE);
                vAssign.setEnabled(true);
                // Retry resends the stored restPasswordBody without reading the fields again, so
                // edits made after the first submit are not included.
                messageDialog = new MessageDialog(RestPasswordActivity.this, 2, new MessageDialog.OnTryAgain() {
                    @Override
                    public void onTryAgain() {
                        submitResetPassword();
                    }
                });
                messageDialog.show();
            }
        });
    }

    /**
     * Applies the same email and length checks as the click handler, but without requiring the two
     * passwords to match.
     */
    private boolean validateFields(){
        String email = etEmail.getText().toString();
        String password = etNewPassword.getText().toString();
        String confPass = etConfNewPassword.getText().toString();
        int maxEmailLength = getResources().getInteger(R.integer.email_max_length);
        int maxPassLength = getResources().getInteger(R.integer.password_max_length);
        int minEmailLength = getResources().getInteger(R.integer.email_min_length);
        int minPassLength = getResources().getInteger(R.integer.password_min_length);
        boolean isEmailValid = Validator.isValidEmail(email) &&
                email.length() >= minEmailLength && email.length() <= maxEmailLength;
        boolean isPasswordValid = password.length() >= minPassLength && password.length() <= maxPassLength;
        boolean isConfPasswordValid = confPass.length() >= minPassLength && confPass.length() <= maxPassLength;
        return isEmailValid && isPasswordValid && isConfPasswordValid;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity, instead of returning to the previous screen.
        finishAffinity();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language saved under "lang" is used if present; the first time, the device language
        // is used and saved so later activities get the same one.
        String language = (String) DataCenter.getInstance().get("lang");
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            DataCenter.getInstance().save(language, "lang");
        }
        Context languageContext = LocaleContextWrapper.wrap(newBase, language);
        // The locale wrapper is applied first and the font wrapper on top of it, and the combined
        // context is what the activity is built on.
        Context fontContext = TypekitContextWrapper.wrap(languageContext);
        super.attachBaseContext(fontContext);
    }
}
