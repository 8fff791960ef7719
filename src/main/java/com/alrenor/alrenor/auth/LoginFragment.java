/*
 * Runs the sign-in form: a shared text watcher enables the sign-in button when the email and
 * password lengths fit resource limits, and the button, the keyboard's done action and a regained
 * connection all lead into attemptLogin(). attemptLogin validates the fields, requests a token
 * from AuthAPI, and on success stores it in DataCenter and AlrenorService, refreshes the Firebase
 * token and replaces the auth screen with MainActivity. Server-side rejections are decoded from
 * the JSON error body into field errors, a lock-out dialog or a snackbar, while transport failures
 * are split into offline, timeout and other cases. The activity reference captured in onAttach is
 * used throughout for focus, checks and starting activities.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.OverLoadedActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.Expiration;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.FragmentUtl;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.notifications.MyFirebaseInstanceIdService;
import com.alrenor.alrenor.notifications.RegistrationIntentService;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    /**
     * Opens the registration form with back stack tag "register".
     */
    @OnClick(R.id.register)
    void openRegisterFragment() {
        FragmentUtl.openFragmentWithAnim(new RegisterFragment(), getActivity(), R.id.content,
                R.anim.new_frag_enter, R.anim.old_frag_leave, R.anim.old_frag_comeback,
                R.anim.new_frag_leave, "register");
    }

    @OnClick(R.id.forgot)
    void forgot() {
        // Passes the same four animations as openRegisterFragment but in a different order, and
        // tags the transaction "forgot".
        FragmentUtl.openFragmentWithAnim(new ForgotFragment(), getActivity(), R.id.content,
                R.anim.old_frag_comeback, R.anim.new_frag_leave, R.anim.new_frag_enter,
                R.anim.old_frag_leave, "forgot");
    }

    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    @BindView(R.id.email)
    AutoCompleteTextView mEmailView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.email_sign_in_button)
    Button mEmailSignInButton;
    @BindView(R.id.progress_view)
    View mProgressView;
    @BindView(R.id.logo)
    ImageView logo;
    /**
     * Created when the fragment object is constructed, so AlrenorService must be usable before any
     * LoginFragment exists.
     */
    private final AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
    /**
     * Set in onAttach; attemptLogin and isEmailValid use it directly, so they assume the fragment
     * has been attached.
     */
    private Activity activity;
    /**
     * Error icon with bounds set in onCreateView, passed with every field error that attemptLogin
     * sets.
     */
    private Drawable drawable;
    private long mLastClickTime = 0;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        ButterKnife.bind(this, view);
        // When detached right after inflation, the view is returned without the icon, listeners,
        // analytics event or connection listener.
        if (!isAdded())
            return view;
        // get Drawable properly to avoid api compatibility.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = this.getActivity().getResources().getDrawable(R.drawable.ico_error, null);
        } else {
            drawable = this.getActivity().getResources().getDrawable(R.drawable.ico_error);
        }
        // This line sets the "size"
        // of the Drawable to the
        // height and width of
        // Drawables content itself.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());


        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the layout's custom action id R.id.login or the standard Done action
                // submits; returning true marks the action as handled.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // One watcher serves both fields, so every edit re-evaluates the button from the current
        // text of both.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The password only has an upper bound here: an empty password has length 0,
                    // which is below password_max_length, so the button enables and attemptLogin
                    // then reports the field as required.
                    if (isEmailValid(mEmailView.getText().toString()) &&
                            mPasswordView.getText() != null &&
                            mPasswordView.getText().toString().length() < getActivity().getResources().getInteger(R.integer.password_max_length))
                        mEmailSignInButton.setEnabled(true);
                    else
                        mEmailSignInButton.setEnabled(false);
                }catch (NullPointerException ex){
                    // getActivity() is null while detached, and isEmailValid dereferences
                    // activity, so a NullPointerException lands here and leaves the button
                    // disabled.
                    mEmailSignInButton.setEnabled(false);

                }
            }
        };
        mEmailView.addTextChangedListener(textWatcher);
        mPasswordView.addTextChangedListener(textWatcher);
        AppSpecificUtil.logEvent(getContext(),"view_login_page","View Login Page");
        // When OverLoadedActivity reports the connection is back, the form is submitted again from
        // its current contents.
        OverLoadedActivity.initConnectionListener(new OverLoadedActivity.ConnectionListener() {
            @Override
            public void onConnectionGained() {
                attemptLogin();
            }

        });
        return view;
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        if (!isAdded())
            return;
        // Everything below runs inside this try; any exception before or while enqueuing the
        // request is ignored, leaving the button and spinner as they were at that point.
        try {
            // The button is disabled first so repeated taps do not start parallel requests; it is
            // re-enabled only by a rejected or failed reply, or by the text watcher on the next
            // edit.
            mEmailSignInButton.setEnabled(false);
            mEmailSignInButton.requestFocus();
            // Find focused  view
            View view = activity.getCurrentFocus();
            // Hiding the keyboard needs the window token of whichever view has focus after the
            // button requested it.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Reset errors.
            mEmailView.setError(null);
            mPasswordView.setError(null);


            // Store values at the time of the login attempt.
            String email = "", password ="";
            View focusView = null;
            boolean cancel = false;

            // Check for a valid email.
            if (mEmailView.getText()==null || mEmailView.getText().toString().trim().equals("")) {
                mEmailView.setError(getActivity().getResources().getString(R.string.error_field_required),drawable);
                focusView = mEmailView;
                cancel = true;
            }else
            if (!isEmailValid(mEmailView.getText().toString())) {
                mEmailView.setError(getActivity().getResources().getString(R.string.error_invalid_email),drawable);
                focusView = mEmailView;
                cancel = true;
            } else email = mEmailView.getText().toString().trim();

            // The password is trimmed like the email, so leading or trailing spaces typed as part
            // of it are not sent, and a password of only spaces counts as missing.
            if (mPasswordView.getText()==null || mPasswordView.getText().toString().trim().equals("")) {
                mPasswordView.setError(getActivity().getResources().getString(R.string.error_field_required),drawable);
                focusView = mPasswordView;
                cancel = true;
            } else password = mPasswordView.getText().toString().trim();


            // When both fields fail, focusView ends on the password field because its check runs
            // second.
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off the login request.
                mProgressView.setVisibility(View.VISIBLE);
                // The fixed arguments "password" and "offline_access" go with the credentials on
                // every login request.
                authAPI.getLoginToken(email, password, "password", "offline_access")
                        .enqueue(new Callback<UserSession>() {
                            @Override
                            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                                if (!isAdded())
                                    return;

                                mProgressView.setVisibility(View.GONE);
                                if (response.isSuccessful()) {
                                    // Save Token type and Token
                                    String token = response.body().getTokenType()
                                            + " " + response.body().getAccessToken();

                                    // Example: a token type of Bearer and an access token abc give
                                    // "Bearer abc", the single string stored here and passed to
                                    // AlrenorService below.
                                    DataCenter.getInstance().save(token, "token");
                                    // expiresIn is in seconds and is kept to the whole minute. For
                                    // example, 86399 gives 1439 minutes.
                                    DataCenter.getInstance()
                                            .saveUserSession(response.body(),
                                                    Expiration.inMins(response.body().getExpiresIn().intValue() / 60));

                                    // Later requests through AlrenorService carry this token.
                                    AlrenorService.getInstance().setToken(token);

                                    // The Firebase service object is created here only to run its
                                    // token refresh right after the session is stored.
                                    new MyFirebaseInstanceIdService().onTokenRefresh();
                                    AppSpecificUtil.logEvent(getContext(),"login","Login");

                                    Intent i = new Intent(activity, MainActivity.class);
                                    // MainActivity receives get_contacts set to true, and
                                    // finishing the host activity removes the auth screens from
                                    // the task.
                                    i.putExtra("get_contacts", true);
                                    startActivity(i);
                                    getActivity().finish();
                                } else {
                                    // Only rejected replies re-enable the button here; the success
                                    // path leaves it disabled as the activity finishes.
                                    mEmailSignInButton.setEnabled(true);
                                    if (isAdded())
                                        try {

                                            // error_description must match these strings exactly.
                                            // An unknown text sets no field error but still shakes
                                            // both fields. "Locked Out" shows a dialog instead of
                                            // a field error. A body that is not JSON, or has no
                                            // error_description, falls to the catch and shows the
                                            // unexpected-error snackbar.
                                            JSONObject obj = new JSONObject(response.errorBody().string());
                                            // -1 means no field message; it stays -1 for "Locked
                                            // Out" and for unknown texts.
                                            int userPromptId = -1;
                                            switch (obj.getString("error_description")) {
                                                case "The username/password couple is invalid.":
                                                case "Invalid Credentials":
                                                    userPromptId = R.string.invalid_credentials;
                                                    break;
                                                case "Invalid Username":
                                                case "The user does not exist.":
                                                    userPromptId = R.string.invalid_username;
                                                    break;
                                                case "Invalid Email":
                                                    userPromptId = R.string.invalid_email;
                                                    break;
                                                case "Locked Out":
                                                    WarningDialog warningDialog = new WarningDialog(getContext(), getActivity().getResources().getString(R.string.lock_out));
                                                    warningDialog.show();
                                                    break;
                                            }
                                            // All field messages, including the credential and
                                            // username ones, are attached to the email field, not
                                            // the password field.
                                            if (userPromptId != -1)
                                                mEmailView.setError(getActivity().getResources().getString(userPromptId), drawable);
                                            YoYo.with(Techniques.Shake)
                                                    .playOn(mPasswordView);
                                            YoYo.with(Techniques.Shake)
                                                    .playOn(mEmailView);
                                        } catch (Exception e) {
                                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getActivity().getResources().getString(R.string.unexpected_error));
                                        }
                                }
                            }

                            @Override
                            public void onFailure(Call<UserSession> call, Throwable t) {
                                if (!isAdded())
                                    return;

                                mProgressView.setVisibility(View.GONE);
                                mEmailSignInButton.setEnabled(true);
                                // The placeholder survives a null getMessage(), since toLowerCase
                                // then throws and the catch ignores it; it contains no "timeout",
                                // so such failures end in the generic snackbar unless the device
                                // is offline.
                                String message="start";
                                try {
                                    message = t.getMessage().toLowerCase();
                                }catch (Exception ignored){}

                                // Connectivity is checked before the message, so an offline
                                // timeout reports no connection rather than opening
                                // OverLoadedActivity.
                                if (!Util.isOnline(getContext())) {
                                    AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getActivity().getResources().getString(R.string.no_connection));
                                } else if (message.contains("timeout")) {

                                    activity.startActivity(new Intent(activity, OverLoadedActivity.class));
                                    activity.overridePendingTransition(R.anim.new_frag_enter, R.anim.old_frag_leave);
                                } else {
                                    AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getActivity().getResources().getString(R.string.unexpected_error));
                                }
                            }
                        });

            }
        }catch (Exception ignored){}
    }

    private boolean isEmailValid(String email) {
        // Returns false once the activity is destroyed or the fragment is detached; otherwise the
        // length must lie strictly between username_min_length and email_max_length, and unlike
        // ForgotFragment no '@' is required, so a plain username passes.
        return !activity.isDestroyed() && isAdded() && email.length() > getActivity().getResources().getInteger(R.integer.username_min_length) &&
                email.length() < getActivity().getResources().getInteger(R.integer.email_max_length);
    }

    private void registerWithNotificationHubs(){
        // The registration service starts only when checkPlayServices returns true.
        if (checkPlayServices()) {
            // Start the registration IntentService.
                Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                getActivity().startService(intent);
            }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getContext());
        // Any result other than SUCCESS returns false; a dialog is shown first only when the user
        // can resolve the problem.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode) ) {
                apiAvailability.getErrorDialog(getActivity(),resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    // Add onAttach Override to catch the context.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity.
        this.activity = (Activity)context;
    }
}
