/*
 * Three-page intro shown on first launch, built on AppIntro. onCreate registers fonts, makes sure
 * DataCenter exists, adds slides 1 to 3 through walkthru, stores a language alias for Arabic or
 * English system locales, and styles the controls. onPageSelected recolours the task bar to match
 * each slide. Pressing done records in DataCenter that the first launch is complete and moves to
 * AuthActivity. attachBaseContext saves the system language and wraps the context with the locale
 * and font wrappers.
 */
package com.alrenor.alrenor.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.LocaleContextWrapper;
import com.alrenor.alrenor.helper.util.UiUtil;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.Locale;

public class WalkThroughActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font failures are ignored so the intro still opens.
        try {

        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(this, "Cairo-Regular.ttf"))
                .addBold(Typekit.createFromAsset(this, "Cairo-Bold.ttf"))
                .addItalic(Typekit.createFromAsset(this, "Cairo-Light.ttf"))
                .addBoldItalic(Typekit.createFromAsset(this, "Cairo-SemiBold.ttf"))
                .addCustom2(Typekit.createFromAsset(this, "Sukar Bold.ttf"));
        }
        catch (Exception e){}
        // The save calls below need an instance, so one is created here when none exists yet.
        if (DataCenter.getInstance() == null) {
            DataCenter.init(this);
        }
        addSlide(walkthru(1));
        addSlide(walkthru(2));
        addSlide(walkthru(3));
        // Called directly so the first slide's task-bar colour is applied at once.
        onPageSelected(0);

        // Overwrites the language saved in attachBaseContext with the alias at index 0 for Arabic
        // or index 1 for English; any other language keeps the raw code.
        switch(Locale.getDefault().getLanguage()){
            case "ar":
                DataCenter.getInstance().save(getResources().getStringArray(R.array.languageAlias)[0],"lang");

                break;
            case "en":
                DataCenter.getInstance().save(getResources().getStringArray(R.array.languageAlias)[1],"lang");

                break;
        }
        showSkipButton(false);
        setProgressButtonEnabled(true);
        // The getColor overload that takes a theme exists only from API 23, so older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            setIndicatorColor(getResources().getColor(R.color.white,null),
                    getResources().getColor(R.color.white_45,null));
            setColorDoneText(getResources().getColor(R.color.white,null));
            setNextArrowColor(getResources().getColor(R.color.white,null));
        }
        else{
            setIndicatorColor(getResources().getColor(R.color.white),
                    getResources().getColor(R.color.white_45));
            setColorDoneText(getResources().getColor(R.color.white));
            setNextArrowColor(getResources().getColor(R.color.white));
        }
        setDoneText(getString(R.string.start_now));
    }


    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Positions 0, 1 and 2 use the same colours as WalkThroughFragment's backgrounds for
        // arguments 1, 2 and 3.
        int bgColor = 0;
        switch (position) {
            case 0:
                bgColor = R.color.warm_grey;
                break;
            case 1:
                bgColor = R.color.aquamarine;
                break;
            case 2:
                bgColor = R.color.midnight;
                break;
        }
        UiUtil.setTaskBarColor(this, getResources().getColor(bgColor));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Records completion in DataCenter before moving on; finish removes the intro from the
        // back stack.
        DataCenter.getInstance().completeFirstLaunchGoal();
        Intent i = new Intent(this,AuthActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Builds a slide whose argument i, from 1 to 3, selects its content in WalkThroughFragment.
     */
    public static Fragment walkthru(int i) {
        WalkThroughFragment walkFrag = new WalkThroughFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("i", i);
        walkFrag.setArguments(bundle);
        return walkFrag;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = Locale.getDefault().getLanguage();
        // DataCenter may not be initialized when the context is attached, and the resulting
        // NullPointerException is ignored.
        try {
            DataCenter.getInstance().save(language, "lang");
        }
        catch (NullPointerException e){

        }
        // The locale wrapper is applied first and the font wrapper wraps it, so both affect the
        // activity.
        Context languageContext=LocaleContextWrapper.wrap(newBase,language);
        Context fontContext = TypekitContextWrapper.wrap(languageContext);
        super.attachBaseContext(fontContext);
    }
}
