/*
 * Hosts the sign-in screens. It registers the Cairo and Sukar fonts with Typekit and wraps its
 * base context for the device language and those fonts. It shows LoginFragment in R.id.content and
 * goes straight to MainActivity when DataCenter reports an active session. The static isRunning
 * flag follows the lifecycle so fragments can tell whether a network reply arrives while this
 * screen is in the foreground.
 */
package com.alrenor.alrenor.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.LocaleContextWrapper;
import com.alrenor.alrenor.helper.util.FragmentUtl;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.Locale;

public class AuthActivity extends AppCompatActivity {
    /**
     * Starts true, is set true in onStart and onResume and false in onPause and onStop;
     * ForgotFragment acts on a successful reply only while it is true.
     */
    public static boolean isRunning =true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(this, "Cairo-Regular.ttf"))
                .addBold(Typekit.createFromAsset(this, "Cairo-Bold.ttf"))
                .addItalic(Typekit.createFromAsset(this, "Cairo-Light.ttf"))
                .addBoldItalic(Typekit.createFromAsset(this, "Cairo-SemiBold.ttf"))
                .addCustom1(Typekit.createFromAsset(this,"Sukar Bold.ttf"));

        setContentView(R.layout.activity_01_auth);
        ButterKnife.bind(this);

        // LoginFragment is added before the session check, so when a session exists it is left
        // behind as MainActivity starts and this activity finishes.
        FragmentUtl.openFragment(new LoginFragment(),this,R.id.content);

        // if dataCenter is not already initialized
        try {
            if (DataCenter.getInstance().hasActiveSession()) {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }catch (NullPointerException ex){
            // A NullPointerException from the first check leads here: DataCenter is initialized
            // with this activity and the session is tested again, this time guarding against a
            // null instance.
            DataCenter.init(this);
            if(DataCenter.getInstance()!=null && DataCenter.getInstance().hasActiveSession()){
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }

    }
    // Override attachBaseContext to use a context wrapper that configures the application locale

    @Override
    protected void attachBaseContext(Context newBase) {
        Context languageContext = LocaleContextWrapper.wrap(newBase, Locale.getDefault().getLanguage());
        Context fontContext = TypekitContextWrapper.wrap(languageContext);
        super.attachBaseContext(fontContext);
    }

    @Override
    public void onBackPressed() {
        // With one back stack entry, finish() is requested and super.onBackPressed still runs; an
        // IllegalStateException from that call also ends the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
            finish();
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning=false;
    }
}
