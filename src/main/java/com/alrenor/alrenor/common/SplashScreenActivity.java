/*
 * Launch screen that loads fonts, initializes DataCenter and decides where to send the user. With
 * a link in the intent, deepLinkingInit takes the text between the scheme and the first dot. If
 * that text is www, the link opens in a browser. Otherwise a signed-out user has that profile
 * fetched and is sent to PostMessageActivity, and a signed-in user goes to MainActivity with the
 * subdomain. Without a link, leaveActivity waits SPLASH_TIME_OUT, then shows the walkthrough on
 * first launch, or validates and if needed refreshes the stored token before landing on
 * MainActivity or AuthActivity.
 */
package com.alrenor.alrenor.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.api.user.UserAPI;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.Expiration;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.messages.PostMessageActivity;
import com.alrenor.alrenor.notifications.MyFirebaseInstanceIdService;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    private final AuthAPI authAPI;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Delay in milliseconds before leaveActivity continues; onCreate sets it before
     * deepLinkingInit can schedule anything.
     */
    private int SPLASH_TIME_OUT;

    /**
     * Built in the constructor, so AlrenorService must be usable before onCreate and
     * DataCenter.init run.
     */
    public SplashScreenActivity() {
        authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().
                create(AuthAPI.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the font faces used by the Typekit wrapper in attachBaseContext; a runtime
        // failure while loading an asset is ignored, so the splash still starts.
        try {
            Typekit.getInstance()
                    .addNormal(Typekit.createFromAsset(this, "Cairo-Regular.ttf"))
                    .addBold(Typekit.createFromAsset(this, "Cairo-Bold.ttf"))
                    .addItalic(Typekit.createFromAsset(this, "Cairo-Light.ttf"))
                    .addBoldItalic(Typekit.createFromAsset(this, "Cairo-SemiBold.ttf"))
                    .addCustom2(Typekit.createFromAsset(this, "Sukar Bold.ttf"));
        } catch (RuntimeException ignored){}
        setContentView(R.layout.activity_00_splash_screen);
        // Must come before deepLinkingInit, which reads the session from DataCenter.
        DataCenter.init(this);

        // Set before deepLinkingInit because leaveActivity passes this value to postDelayed when
        // it schedules.
        SPLASH_TIME_OUT = 2000;
        deepLinkingInit();
        // Resets the stored msgTemp value on every launch.
        DataCenter.getInstance().save("","msgTemp");
    }

    public void deepLinkingInit(){

        if (getIntent().getData() != null) {
            String url = getIntent().getData().toString();
            String subdomain = url.substring(url.indexOf("://") + 3, url.indexOf("."));
            if (subdomain.toLowerCase().equals("www")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                // Tries the browser package set above first; if it is not installed, the package
                // is cleared so the system picks any handler.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
            else if (!DataCenter.getInstance().hasActiveSession()) {
                // Signed-out user: the subdomain is used as the profile name to look up.
                UserAPI userAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(UserAPI.class);
                userAPI.getUserProfile(subdomain).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(retrofit2.Call<User> call, Response<User> response) {
                        try {
                            // Posted as a sticky event, so a subscriber that registers after this
                            // point still receives the User.
                            EventBus.getDefault().postSticky(response.body());
                            Intent i = new Intent(SplashScreenActivity.this, PostMessageActivity.class);
                            i.putExtra("anonymous", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                        catch (Exception e){

                            // Any exception while posting or starting the activity falls back to
                            // the normal startup flow.
                            leaveActivity();
                        }
                    }
                    @Override
                    public void onFailure(retrofit2.Call<User> call, Throwable t) {
                        leaveActivity();
                    }
                });
            }
            else {
                // Signed-in user: rebuilds the auth header as token type, a space, then the access
                // token; for example, type Bearer and token abc give "Bearer abc".
                UserSession userSession =(UserSession) DataCenter.getInstance().getUserSession();
                AlrenorService.getInstance().setToken(userSession.getTokenType()+" "+userSession.getAccessToken());
                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                i.putExtra("subdomain",subdomain);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        } else {
            // No link in the intent, so the delayed startup flow runs.
            leaveActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void leaveActivity(){
        // The Handler is created on the main thread, so run() and the startActivity calls inside
        // the Retrofit callbacks happen on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On first launch the user goes to the walkthrough without any network call.
                if (DataCenter.getInstance().isFistTime()) {
                    customStartActivity(new Intent(SplashScreenActivity.this,WalkThroughActivity.class));
                } else {
                    SPLASH_TIME_OUT = 7000;
                    String token = (String) DataCenter.getInstance().get("token");
                    // A missing token is sent as an empty string so that the validation call can
                    // still be made.
                    if (token==null) {
                        token = "";
                    }
                    authAPI.vaildateToken(token).enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            // Valid token: reuse the stored session's header and go straight to
                            // MainActivity.
                            if (response.isSuccessful() && response.body().status) {
                                UserSession userSession = (UserSession)
                                        DataCenter.getInstance().getUserSession();
                                AlrenorService.getInstance().setToken(userSession.getTokenType() +
                                        " " + userSession.getAccessToken());
                                customStartActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                            } else {
                                // Invalid token or error status: try a refresh_token grant using
                                // the stored refresh token.
                                UserSession userSession = (UserSession)
                                        DataCenter.getInstance().getUserSession();
                                authAPI.getLoginToken("refresh_token","offline_access",
                                        userSession.getRefreshToken()).
                                        enqueue(new Callback<UserSession>() {
                                    @Override
                                    public void onResponse(Call<UserSession> call, Response<UserSession> response) {
                                        if (response.isSuccessful()) {
                                            AlrenorService.getInstance().setToken(response.body().getTokenType() +
                                                    " " + response.body().getAccessToken());
                                            // expiresIn is divided by 60 for Expiration.inMins, so
                                            // 3599 gives 59 through integer division.
                                            DataCenter.getInstance().saveUserSession(response.body(),
                                                    Expiration.inMins(response.body().getExpiresIn().intValue() /60));
                                            // Calls the service's token-refresh handler directly
                                            // once the new access token is set.
                                            new MyFirebaseInstanceIdService().onTokenRefresh();
                                            customStartActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                                        } else {
                                            // Refresh rejected: send the user to sign in and clear
                                            // the stored session.
                                            customStartActivity(new Intent(SplashScreenActivity.this,AuthActivity.class));
                                            DataCenter.getInstance().logout();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UserSession> call, Throwable t) {
                                        customStartActivity(new Intent(SplashScreenActivity.this,AuthActivity.class));
                                        DataCenter.getInstance().logout();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            // Network failure: if the device is offline but a session is stored,
                            // continue into MainActivity with the saved token; otherwise log out
                            // and go to AuthActivity.
                            if (!Util.isOnline(SplashScreenActivity.this) && DataCenter.getInstance().hasActiveSession()) {
                                UserSession userSession = (UserSession)
                                        DataCenter.getInstance().getUserSession();
                                AlrenorService.getInstance().setToken(userSession.getTokenType() +
                                        " " + userSession.getAccessToken());

                                customStartActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                            }
                            else {
                                customStartActivity(new Intent(SplashScreenActivity.this,AuthActivity.class));
                                DataCenter.getInstance().logout();
                            }
                        }
                    });
                }
            }
        },SPLASH_TIME_OUT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Typekit fonts apply to this activity's views.
        Context fontContext = TypekitContextWrapper.wrap(newBase);
        super.attachBaseContext(fontContext);

    }

    /**
     * Starts the next screen in a cleared task and finishes the splash, so Back does not return
     * to it.
     */
    private void customStartActivity(Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
