/*
 * Runs a sign-up form with name, username, email, password and confirmation fields, then logs the
 * new account in and opens the main screen. Listeners check each field when it loses focus, show
 * an error icon and turn the signup button on or off. The username and email listeners also ask
 * the server whether the value is already taken and store the answer in isDomainValid and
 * isEmailValid, which validateFields requires along with its own length checks. A tap on the
 * button runs register(), which repeats its own checks, sends the registration request and on
 * success calls login(), which saves the session and token. onAttach must run before onCreateView,
 * because the listeners and callbacks use the stored activity.
 */
package com.alrenor.alrenor.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.OverLoadedActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.request.RegistrationRequest;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.common.WebDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.Expiration;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.helper.util.Validator;
import com.alrenor.alrenor.notifications.MyFirebaseInstanceIdService;

import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by an AppCompatActivity, because onAttach casts the context to that type.
 */
public class RegisterFragment extends Fragment {

    /**
     * Built in onCreateView from the shared Retrofit handler and used for all three server calls:
     * the availability checks, registration and the login token.
     */
    private AuthAPI authAPI;
    private View view;
    /**
     * Set in onAttach. Used as the host for keyboard events, to start activities, and to finish or
     * go back after login.
     */
    private AppCompatActivity activity;

    @BindView(R.id.notification_CB)
    CheckBox mNotification;
    @BindView(R.id.login_form)
    View mLoginFormView;
    @BindView(R.id.terms_CB)
    CheckBox mTermsCB;


    @BindView(R.id.terms_TV)
    View vTerms;
    @BindView(R.id.progress_view)
    View mProgressView;
    @BindView(R.id.email_sign_in_button)
    View signupBtn;
    @BindView(R.id.email)
    AutoCompleteTextView mEmailView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.username)
    EditText mUsername;
    @BindView(R.id.name)
    EditText mName;
    @BindView(R.id.conf_password)
    EditText mConfPassword;
    private boolean isEmailAndUsernameVaild;
    /**
     * Time from SystemClock.elapsedRealtime of the last register() call that got past the guard.
     * Starting at 0 lets the first tap through, because elapsedRealtime counts from boot.
     */
    private long mLastClickTime = 0;
    /**
     * Server answer for the email: false until checkEmail reports the address is free or the call
     * fails. validateFields needs it, so signup stays off until that check has finished.
     */
    private boolean isEmailValid = false;
    /**
     * Server answer for the username, set the same way by checkSubDomain. validateFields also
     * needs it.
     */
    private boolean isDomainValid = false;

    public RegisterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_register, container, false);
        authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        // Must follow the inflate and come before any listener touches the bound views. It also
        // wires the @OnClick methods register and openLoginFragment.
        ButterKnife.bind(this, view);


        isEmailAndUsernameVaild = true;

        // When the fragment is not added, the view is returned with no listeners, no error icon
        // and no analytics event.
        if (isAdded()) {

            // When the keyboard closes, the whole form is checked again. This path can only turn
            // the button on, never off.
            KeyboardVisibilityEvent.setEventListener(
                    activity,
                    new KeyboardVisibilityEventListener() {
                        @Override
                        public void onVisibilityChanged(boolean isOpen) {
                            if (!isOpen) {
                                if (validateFields()) {
                                    signupBtn.setEnabled(true);
                                }
                            }
                        }
                    });

            // The getDrawable overload that takes a Theme only exists from API 21, so older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.drawable.ico_error, null);
            } else {
                drawable = getResources().getDrawable(R.drawable.ico_error);
            }
            // setError(CharSequence, Drawable) draws the icon with the bounds it already has.
            // Without this call the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (!hasFocus) {
                            String username = mUsername.getText().toString().trim();
                            // Beyond the format check, names containing "alrenor", "www" or
                            // "http", or exactly "email" or "com", are refused without asking the
                            // server.
                            if (Validator.isValidUserName(username) && !username.toLowerCase().contains("alrenor") && !username.toLowerCase().equals("email") && !username.toLowerCase().contains("www") && !username.toLowerCase().contains("http") && !username.toLowerCase().equals("com")) {
                                // A status of true in the response means the subdomain is already
                                // taken.
                                authAPI.checkSubDomain(username).enqueue(new Callback<StatusResponse>() {
                                    @Override
                                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                        // A non-2xx response changes neither isDomainValid nor the
                                        // button, so both keep their earlier state.
                                        if (response.isSuccessful() && isAdded()) {
                                            if (response.body().status) {
                                                mUsername.setError(getResources().getString(R.string.subdomain_already_exists), drawable);
                                                isDomainValid = false;
                                                signupBtn.setEnabled(false);
                                            } else {
                                                isDomainValid = true;
                                                if (validateFields())
                                                    signupBtn.setEnabled(true);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                                        // A failed network call counts as "available", so an
                                        // unanswered check does not block signup.
                                        isDomainValid = true;
                                        if (validateFields() && isAdded()) {

                                            signupBtn.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                                // Example: a name of the right length containing "www" gets the
                                // www/http message, while the same text below username_min_length
                                // gets the length message instead.
                                String message;
                                // Error choice goes length first, then "alrenor", then www/http.
                                // Everything else, including "email" and "com", gets the
                                // letters-and-numbers message.
                                if (username.length() < getResources().getInteger(R.integer.username_min_length) || username.length() > getResources().getInteger(R.integer.username_max_length)) {
                                    message = getResources().getString(R.string.username_limit);

                                } else {
                                    if (username.toLowerCase().contains("alrenor")) {
                                        message = getResources().getString(R.string.use_alrenor);
                                    } else if (username.toLowerCase().contains("www") || username.toLowerCase().contains("http")) {
                                        message = getResources().getString(R.string.use_www_http);
                                    } else {

                                        message = getResources().getString(R.string.domain_chars_and_numbers_only);
                                    }
                                }
                                // A rejected username always marks the domain invalid and turns
                                // the button off, even if the server accepted an earlier value.
                                mUsername.setError(message, drawable);
                                isDomainValid = false;
                                signupBtn.setEnabled(false);

                            }
                        }
                    } catch (NullPointerException e) {
                        // Any null along the way, such as a missing view, is treated as an invalid
                        // username.
                        isDomainValid = false;
                        signupBtn.setEnabled(false);
                    }
                }
            });
            mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (!hasFocus) {
                        try {
                            String email = mEmailView.getText().toString().trim();
                            if (Validator.isValidEmail(email) && !hasFocus) {
                                // A status of true means the address is already registered.
                                authAPI.checkEmail(email).enqueue(new Callback<StatusResponse>() {
                                    @Override
                                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                        if (response.isSuccessful()) {
                                            if (response.body().status) {
                                                if (isAdded()) {
                                                    mEmailView.setError(getResources().getString(R.string.email_already_exists), drawable);
                                                    isEmailValid = false;
                                                    signupBtn.setEnabled(false);
                                                }
                                            } else {
                                                // Only this branch re-runs validateFields. A taken
                                                // address just shows the error and turns the button
                                                // off.
                                                isEmailValid = true;
                                                if (validateFields())
                                                    signupBtn.setEnabled(true);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                                        // As with the username, a failed check counts as
                                        // available.
                                        isEmailValid = true;
                                        if (validateFields()) {
                                            signupBtn.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                                // A bad format turns the button off but leaves isEmailValid as it
                                // was. The format check inside validateFields still keeps signup
                                // off until the address is valid.
                                if (isAdded()) {
                                    String message = getResources().getString(R.string.error_invalid_email);
                                    mEmailView.setError(message, drawable);
                                    signupBtn.setEnabled(false);
                                }
                            }
                        } catch (NullPointerException e) {
                            isEmailValid = false;
                            signupBtn.setEnabled(false);

                        }

                    }
                }
            });

            mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        String name = mName.getText().toString();
                        // Both bounds are exclusive. If name_min_length were 2, a two-letter name
                        // would be flagged. This listener only sets the error and never touches
                        // the button.
                        if (!hasFocus && (name.length() <= getResources().getInteger(R.integer.name_min_length) || name.length() >= getResources().getInteger(R.integer.name_max_length))) {

                            mName.setError(getResources().getString(R.string.name_limit), drawable);
                        }

                    } catch (NullPointerException e) {
                    }
                }
            });

            mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {

                        // An empty password is not called too short, so leaving the field blank
                        // shows no error here. A length equal to password_min_length counts as too
                        // short, and one equal to password_max_length counts as too long.
                        boolean isPasswordTooShort = mPasswordView.getText().toString().length() > 0 && mPasswordView.getText().toString().length() <= getResources().getInteger(R.integer.password_min_length);
                        boolean isPasswordTooLong = mPasswordView.getText().toString().length() >= getResources().getInteger(R.integer.password_max_length);
                        // When the length is out of range, the button keeps whatever state it had.
                        if (isPasswordTooLong || isPasswordTooShort) {

                            mPasswordView.setError(getResources().getString(R.string.password_limit), drawable);
                        } else {
                            if (validateFields()) {
                                signupBtn.setEnabled(true);
                            } else {
                                signupBtn.setEnabled(false);

                            }

                        }
                    }
                }
            });

            mConfPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (!hasFocus) {
                            // Uses the same length bounds as the password listener above.
                            boolean isPasswordTooShort = mConfPassword.getText().toString().length() > 0 && mConfPassword.getText().toString().length() <= getResources().getInteger(R.integer.password_min_length);
                            boolean isPasswordTooLong = mConfPassword.getText().toString().length() >= getResources().getInteger(R.integer.password_max_length);
                            if (isPasswordTooLong || isPasswordTooShort) {
                                mConfPassword.setError(getResources().getString(R.string.password_limit), drawable);

                            } else {
                                if (validateFields()) {
                                    signupBtn.setEnabled(true);
                                } else {
                                    signupBtn.setEnabled(false);

                                }

                            }
                            String passwrod = mPasswordView.getText().toString();
                            String confPasswrod = mConfPassword.getText().toString();
                            // Runs after the length check, so a mismatch message replaces any
                            // length error on the confirmation field. It only applies when both
                            // fields are non-empty, and it marks both fields.
                            if (mConfPassword.getText().length() > 0 && passwrod.length() > 0 && !passwrod.equals(confPasswrod)) {
                                mConfPassword.setError(getResources().getString(R.string.not_matched), drawable);
                                mPasswordView.setError(getResources().getString(R.string.not_matched), drawable);
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });

            mTermsCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton check, boolean b) {
                    // Unlike the focus listeners, this sets the button in both directions, from
                    // the full form check.
                    signupBtn.setEnabled(validateFields());
                }
            });


            vTerms.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String language;
                    try {
                        // Uses the language saved under "lang", and falls back to the device
                        // language when it is null or the lookup throws a NullPointerException.
                        language = (String) DataCenter.getInstance().get("lang");
                        if (language == null) {
                            language = Locale.getDefault().getLanguage();

                        }
                    } catch (NullPointerException e) {
                        language = Locale.getDefault().getLanguage();

                    }
                    // The language code goes into the query string, so the terms page opens in
                    // that language.
                    WebDialog webDialog = new WebDialog(getContext(), "https://site.example/Home/SetLanguage?culture=" + language + "&returnUrl=%2FHome%2Fterms");
                    webDialog.show();
                }
            });


            // When OverLoadedActivity reports that the connection is back, the form is sent again
            // through register(). The two-second tap guard still applies there.
            OverLoadedActivity.initConnectionListener(new OverLoadedActivity.ConnectionListener() {
                @Override
                public void onConnectionGained() {
                    register();
                }
            });
            // Logged once per view creation, and only when the fragment is added.
            AppSpecificUtil.logEvent(getContext(), "view_signup_page", "View Signup Page");

        }
        return view;
    }

    /**
     * Error icon built in onCreateView and passed to every setError call in this class.
     */
    private Drawable drawable;

    /**
     * Called by ButterKnife on button taps and also by the connection listener. Its checks run on
     * their own and do not read the server-check fields.
     */
    @OnClick(R.id.email_sign_in_button)
    void register() {


        // Ignore repeated taps within two seconds
        if (isAdded() && SystemClock.elapsedRealtime() - mLastClickTime >= 2000) {
            // The time is saved before validation, so a tap that fails validation still blocks the
            // next tap for two seconds.
            mLastClickTime = SystemClock.elapsedRealtime();
            try {
                final String email = mEmailView.getText().toString();
                String domain = mUsername.getText().toString();
                String name = mName.getText().toString();
                String password = mPasswordView.getText().toString();
                String confPassword = mConfPassword.getText().toString();
                // These locals hide the fields of the same names, so the server availability
                // answers play no part here.
                boolean isEmailValid = false;
                boolean isNameValid = false;
                boolean isDomainValid = false;
                boolean isPasswordNotTooShort = false;
                boolean isPasswordNotTooLong = false;
                // If a resource lookup throws, the flags not yet set stay false, and the form is
                // treated as invalid.
                try {
                    // The email must contain "@", contain no space, and have a length strictly
                    // between email_min_length and email_max_length.
                    if (email.contains("@") && email.length() > getResources().getInteger(R.integer.email_min_length) && email.length() < getResources().getInteger(R.integer.email_max_length) && !email.contains(" ")) {
                        isEmailValid = true;
                    } else {
                        isEmailValid = false;
                    }
                    // Both bounds are exclusive, matching the name focus listener.
                    if (name.length() > getResources().getInteger(R.integer.name_min_length) && name.length() < getResources().getInteger(R.integer.name_max_length)) {
                        isNameValid = true;
                    } else {
                        isNameValid = false;
                    }
                    // The lower bound is inclusive and the upper is exclusive, so a username
                    // exactly username_max_length long is refused here.
                    if (domain.length() >= getResources().getInteger(R.integer.username_min_length) && domain.length() < getResources().getInteger(R.integer.username_max_length) && !domain.contains(" ")) {
                        isDomainValid = true;
                    } else {
                        isDomainValid = false;
                    }

                    // The password must be longer than password_min_length and shorter than
                    // password_max_length. Both bounds are exclusive.
                    if (password.length() > getResources().getInteger(R.integer.password_min_length)) {
                        isPasswordNotTooShort = true;
                    } else {
                        isPasswordNotTooShort = false;
                    }
                    if (password.length() < getResources().getInteger(R.integer.password_max_length)) {
                        isPasswordNotTooLong = true;
                    } else {
                        isPasswordNotTooLong = false;
                    }
                } catch (NullPointerException | IllegalStateException e) {
                }
                // The mismatch case is checked first. If the terms box is unchecked, the tap does
                // nothing visible.
                if (confPassword.equals(password)) {
                    if (mTermsCB.isChecked()) {
                        if (isEmailValid && isDomainValid && isNameValid && isPasswordNotTooShort && isPasswordNotTooLong) {
                            RegistrationRequest request = new RegistrationRequest();
                            request.email = email;
                            request.subdomain = domain;
                            request.password = password;
                            request.name = name;
                            // The notification opt-in goes straight from the checkbox into the
                            // request.
                            request.notifications = mNotification.isChecked();

                            // Disabled while the request is in flight. A refused registration
                            // and onFailure turn it back on.
                            signupBtn.setEnabled(false);
                            mProgressView.setVisibility(View.VISIBLE);
                            authAPI.register(request).enqueue(new Callback<StatusResponse>() {
                                @Override
                                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                    // The spinner is hidden before the isAdded check, so it goes
                                    // away whatever the outcome.
                                    mProgressView.setVisibility(View.GONE);
                                    if (response.isSuccessful() && isAdded()) {
                                        AppSpecificUtil.logEvent(getContext(), "sign_up", "Sign Up");
                                        // Logs in with the same credentials. On this path the
                                        // button stays off, because login either leaves the screen
                                        // or goes back.
                                        login(email, password);
                                    } else if (isAdded()) {
                                        signupBtn.setEnabled(true);
                                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatusResponse> call, Throwable t) {
                                    if (isAdded()) {
                                        signupBtn.setEnabled(true);
                                        mProgressView.setVisibility(View.GONE);
                                        // The default text keeps the contains check below working
                                        // when getMessage returns null, since toLowerCase on null
                                        // throws and the catch leaves this value in place.
                                        String message = "start";
                                        try {
                                            message = t.getMessage().toLowerCase();
                                        } catch (Exception e) {

                                        }
                                        // The order is: no connection first, then a message
                                        // containing "timeout" opens OverLoadedActivity, and
                                        // anything else gets the generic error.
                                        if (!Util.isOnline(getContext()))
                                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                                        else if (message.contains("timeout")) {
                                            activity.startActivity(new Intent(activity, OverLoadedActivity.class));
                                            activity.overridePendingTransition(R.anim.new_frag_enter, R.anim.old_frag_leave);
                                        } else
                                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));

                                    }
                                }
                            });
                        } else {
                            // Each invalid field gets its own error, so several fields can be
                            // marked at once.
                            if (!isDomainValid) {
                                mUsername.setError(getResources().getString(R.string.error_invalid_domain), drawable);
                            }
                            if (!isEmailValid) {
                                mEmailView.setError(getResources().getString(R.string.error_invalid_email), drawable);

                            }
                            if (!isNameValid) {
                                mName.setError(getResources().getString(R.string.error_invalid_name), drawable);

                            }
                            if (!isPasswordNotTooShort || !isPasswordNotTooLong) {
                                mPasswordView.setError(getResources().getString(R.string.password_limit), drawable);

                            }
                        }
                    }
                } else {
                    // A mismatch marks both password fields.
                    mConfPassword.setError(getResources().getString(R.string.not_matched), drawable);
                    mPasswordView.setError(getResources().getString(R.string.not_matched), drawable);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Returns true only when the fragment is added and the whole form passes. Every bound here is
     * inclusive, and the name only needs two or more characters, not name_min_length.
     */
    private boolean validateFields() {
        if (isAdded()) {
            String email = mEmailView.getText().toString();
            String domain = mUsername.getText().toString();
            String name = mName.getText().toString();
            String password = mPasswordView.getText().toString();
            String confPassword = mConfPassword.getText().toString();
            boolean isEmailValid = !email.isEmpty() && Validator.isValidEmail(email);
            boolean isNameValid = !name.isEmpty() && name.length() > 1;
            boolean isDomainValid = !domain.isEmpty() && domain.length() >= getResources().getInteger(R.integer.username_min_length) && domain.length() <= getResources().getInteger(R.integer.username_max_length);
            boolean isPasswordValid = !password.isEmpty() && password.length() >= getResources().getInteger(R.integer.password_min_length) && password.length() <= getResources().getInteger(R.integer.password_max_length);
            boolean isConfPasswordValid = !confPassword.isEmpty() && confPassword.length() >= getResources().getInteger(R.integer.password_min_length) && confPassword.length() <= getResources().getInteger(R.integer.password_max_length);

            // The this.-prefixed flags are the server availability answers, and the plain ones are
            // the local checks. Both sets must pass, along with the terms box and matching
            // passwords.
            return mTermsCB.isChecked() && this.isEmailValid && this.isDomainValid && isEmailValid && isDomainValid && isNameValid && isPasswordValid && isConfPasswordValid && confPassword.equals(password);
        }
        return false;
    }

    private void login(final String email, String password) {

        // Asks for a token with the OAuth 2 password grant and the offline_access scope, using the
        // credentials just registered.
        authAPI.getLoginToken(email, password, "password", "offline_access").enqueue(new Callback<UserSession>() {
            @Override
            public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                if (response.isSuccessful()) {

                    try {
                        if (isAdded()) {
                            // Joins the token type and access token with a space, for example
                            // "Bearer abc", and hands the result to AlrenorService for later
                            // calls.
                            String token = response.body().getTokenType() + " " + response.body().getAccessToken();
                            // expires_in is in seconds and is divided by 60 for Expiration.inMins,
                            // so 3600 becomes 60 minutes.
                            DataCenter.getInstance().saveUserSession(response.body(), Expiration.inMins((response.body().getExpiresIn() / 60)));
                            AlrenorService.getInstance().setToken(token);
                            // Runs after setToken and before the screen changes.
                            new MyFirebaseInstanceIdService().onTokenRefresh();
                            AppSpecificUtil.logEvent(getContext(), "login", "Login");

                            Intent i = new Intent(activity, MainActivity.class);
                            startActivity(i);
                            // The host is finished so that Back from MainActivity does not return
                            // to the sign-up form.
                            activity.finish();
                        } else {
                            if (isAdded())
                                activity.onBackPressed();

                        }
                    } catch (Exception e) {
                        // Any exception here, including a null body, is handled like a failed
                        // login.
                        activity.onBackPressed();
                    }
                } else if (isAdded()) {
                    // The account already exists at this point, so a failed login just leaves this
                    // screen through onBackPressed and shows no error.
                    activity.onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<UserSession> call, Throwable t) {
                if (isAdded())
                    activity.onBackPressed();

            }
        });
    }


    @OnClick(R.id.already_have_account)
    void openLoginFragment() {
        // Pops the previous back-stack entry at once, instead of scheduling the pop.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }
}
