/*
 * Sets up the main screen and keeps a few of its parts in static fields for other classes: the
 * toolbar views, this instance, the running flag and the signed-in user. onCreate registers the
 * fonts, binds the views, wires the toolbar and tab clicks to fragment changes in R.id.content and
 * shows the messages tab. It then starts two requests: one refreshes the user from the server, and
 * the other runs when the intent carries a "subdomain" extra. The lifecycle callbacks keep
 * isRunning in step with the foreground.
 */
package com.alrenor.alrenor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.api.user.UserAPI;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.FragmentUtl;
import com.alrenor.alrenor.messages.MessageTabsFragment;
import com.alrenor.alrenor.messages.PostMessageActivity;
import com.alrenor.alrenor.profile.ProfileFragment;
import com.alrenor.alrenor.search.SearchFragment;
import com.alrenor.alrenor.settings.PrefFragment;
import com.tsengvn.typekit.Typekit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: a toolbar whose views the fragments set up themselves, the fragment container
 * content, and three tabs (messages, search, profile) at the bottom.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Toolbar views, static so the fragments can show, hide and rebind them.
     */
    public static View back;
    public static View done;
    public static View settings;
    public static TextView title;
    /**
     * Set in onCreate, so it points at the most recently created instance.
     */
    public static MainActivity mainActivity;
    /**
     * Static, so fragments and adapters can check it; true only between onStart/onResume and
     * onPause/onStop, and true before the first onStart.
     */
    public static boolean isRunning = true;
    /**
     * The signed-in user, loaded on create.
     */
    public static CurrentUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each font is added as soon as it is created. If one asset throws a RuntimeException, the
        // fonts added before it stay registered and the screen still starts.
        try {
            Typekit.getInstance()
                    .addNormal(Typekit.createFromAsset(this, "Cairo-Regular.ttf"))
                    .addBold(Typekit.createFromAsset(this, "Cairo-Bold.ttf"))
                    .addItalic(Typekit.createFromAsset(this, "Cairo-Light.ttf"))
                    .addBoldItalic(Typekit.createFromAsset(this, "Cairo-SemiBold.ttf"));
        } catch (RuntimeException ignored) {
        }
        setContentView(R.layout.activity_main);
        // Set before the views are bound, so it is ready by the time any fragment opens.
        mainActivity = this;
        // The static toolbar fields can only be bound after setContentView, because findViewById
        // returns null before the layout is inflated.
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        settings = findViewById(R.id.settings);
        title = findViewById(R.id.title);

        // Goes through onBackPressed, so the toolbar arrow follows the same back-stack rule as the
        // system back key.
        back.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        settings.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Unlike the tabs, settings opens with enter, exit and return animations under the
                // tag "pref".
                FragmentUtl.openFragmentWithAnim(new PrefFragment(), MainActivity.this, R.id.content, R.anim.new_frag_enter, R.anim.old_frag_leave, R.anim.old_frag_comeback, R.anim.new_frag_leave, "pref");
            }
        });
        findViewById(R.id.tab_messages).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Every tab click builds a new fragment instance instead of reusing the shown one.
                FragmentUtl.openFragment(new MessageTabsFragment(), MainActivity.this, R.id.content);
            }
        });
        findViewById(R.id.tab_search).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                FragmentUtl.openFragment(new SearchFragment(), MainActivity.this, R.id.content);
            }
        });
        findViewById(R.id.tab_profile).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                FragmentUtl.openFragment(new ProfileFragment(), MainActivity.this, R.id.content);
            }
        });

        // Runs on every onCreate, including recreation, so the messages tab is always the first
        // content.
        FragmentUtl.openFragment(new MessageTabsFragment(), this, R.id.content);

        // The stored user serves until the loaded one is kept here and stored; storing it also
        // posts it sticky to the fragments.
        currentUser = (CurrentUser) DataCenter.getInstance().get("user");
        // The request is asynchronous. On Android, Retrofit delivers the callback on the main
        // thread. A failure or a non-2xx answer leaves the stored user in place, and that is null
        // when nothing was stored.
        AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class).getUserProfile().enqueue(new Callback<CurrentUser>() {
            @Override
            public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                if (response.isSuccessful()) {
                    currentUser = response.body();
                    DataCenter.getInstance().saveUser(currentUser);
                }
            }

            @Override
            public void onFailure(Call<CurrentUser> call, Throwable t) {
            }
        });

        // A profile link opened while signed in: that user goes to PostMessageActivity as a
        // sticky event.
        String subdomain = getIntent().getStringExtra("subdomain");
        // Only a launch that carries the extra triggers the lookup. An unknown username gets a
        // non-2xx answer, and then nothing opens.
        if (subdomain != null) {
            AlrenorService.getInstance().getRetrofitAPIHandler().create(UserAPI.class).getUserProfile(subdomain).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        // Posted sticky before the activity starts, so PostMessageActivity still
                        // receives the user when it registers later.
                        EventBus.getDefault().postSticky(response.body());
                        startActivity(new Intent(MainActivity.this, PostMessageActivity.class));
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                }
            });
        }
    }

    /**
     * A back-stack count of 0 or 1 finishes the activity. With 3 entries, one entry is popped and
     * 2 remain.
     */
    @Override
    public void onBackPressed() {
        // Back on the last fragment finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both set the flag, so it is true again after either one.
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    /**
     * onPause clears the flag, so a screen that is paused but still visible counts as not running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * For custom font and locale injection, as in PostMessageActivity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapped context applies to the whole
        // activity.
        super.attachBaseContext(PostMessageActivity.wrapLanguageAndFont(newBase));
    }
}
