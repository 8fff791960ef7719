/*
 * A settings screen shows and edits the user's account preferences. onCreateView binds views with
 * ButterKnife, sets MainActivity's shared header controls, and wires taps to the account and
 * language screens, the about page, social links and logout. The preference switches are filled
 * from the sticky CurrentUser event, which reaches onEvent only between the EventBus registration
 * in onStart and the unregistration in onStop. Each toggle writes into the static
 * UpdateUserRequest and sends it through updateUser, which on status 0 fetches the profile again
 * and saves it in DataCenter. The activity field comes from onAttach, so every path that uses it
 * needs the fragment attached.
 */
package com.alrenor.alrenor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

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
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.common.WebDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.FragmentUtl;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.messages.MessageTabsFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrefFragment extends Fragment {


    @BindView(R.id.account)
    View account;
    @BindView(R.id.language)
    TextView language;
    @BindView(R.id.notifcation_sound)
    Switch notificationSound;
    @BindView(R.id.notifcation_preview)
    Switch notificationPreview;
    @BindView(R.id.email_notifications)
    Switch emailNotification;
    @BindView(R.id.allow_anonymous_messages)
    Switch allowAnonymousMessages;
    @BindView(R.id.appear_in_search)
    Switch appearInSearch;
    @BindView(R.id.about)
    View about;
    @BindView(R.id.logout)
    View logout;
    @BindView(R.id.progress_view)
    View progressView;
    private AuthAPI authAPI;
    private FragmentActivity activity;
    private boolean isUserEdited = false;
    /**
     * The call is held so updateUser can cancel the previous request before sending a new one.
     */
    private Call<IntegerStatusRespnonse> updateUserCall;
    /**
     * This field is static, so every PrefFragment instance shares it. It stays null until onEvent
     * first runs, and the switch listeners that read it are only attached there.
     */
    static UpdateUserRequest user;

    @BindView(R.id.facebook)
    View facebook;
    @BindView(R.id.twitter)
    View twitter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        // MainActivity exposes these header views statically. This screen hides done and shows
        // back, whose click handler is set in onResume.
        MainActivity.done.setVisibility(View.GONE);
        MainActivity.back.setVisibility(View.VISIBLE);


        authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);

        logout.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Disabling the row keeps a second logout request from being sent while the first
                // is in flight.
                logout.setEnabled(false);
                // The server's device token is set to an empty string first. onResponse and
                // onFailure then run the same local logout, so the user is logged out even if the
                // request fails or returns an HTTP error.
                AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class).sendDeviceToken("").enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        // These steps are skipped once the fragment is detached, since activity
                        // and startActivity need a host.
                        if (isAdded()) {
                            // The list is read before clear so "FirstTimeLogin" survives logout; a
                            // missing list is saved as an empty one.
                            ArrayList<String> firstLoginList = (ArrayList<String>) DataCenter.getInstance().get("FirstTimeLogin");
                            if (firstLoginList == null) {
                                firstLoginList = new ArrayList<>();
                            }
                            DataCenter.getInstance().clear();
                            AlrenorService.getInstance().removeToken();
                            DataCenter.getInstance().save(firstLoginList, "FirstTimeLogin");
                            // After clearing and removing the token, "lang" is reset to the device
                            // language.
                            DataCenter.getInstance().save(Locale.getDefault().getLanguage(), "lang");
                            Intent i = new Intent(activity, AuthActivity.class);
                            // NEW_TASK together with CLEAR_TASK leaves AuthActivity as the only
                            // activity, so back cannot return to the logged-in screens.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        // These are the same steps as onResponse, so a network failure still ends
                        // the local session.
                        if (isAdded()) {
                            ArrayList<String> firstLoginList = (ArrayList<String>) DataCenter.getInstance().get("FirstTimeLogin");
                            if (firstLoginList == null) {
                                firstLoginList = new ArrayList<>();
                            }
                            DataCenter.getInstance().clear();
                            AlrenorService.getInstance().removeToken();
                            DataCenter.getInstance().save(firstLoginList, "FirstTimeLogin");
                            DataCenter.getInstance().save(Locale.getDefault().getLanguage(), "lang");
                            Intent i = new Intent(activity, AuthActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            activity.finish();
                        }

                    }
                });


            }
        });

        twitter.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                Util.openTwitterAcount(activity, "example_app");
            }
        });
        facebook.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                Util.openFacebookAccount(activity, "exampleapp");
            }
        });
        about.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The about page is requested in the stored "lang" code, or in the device language
                // when none is stored, passed as the culture query value.
                String language = (String) DataCenter.getInstance().get("lang");
                if (language == null)
                    language = Locale.getDefault().getLanguage();
                String aboutUrl = "https://app.example/Home/SetLanguage?culture=" + language + "&returnUrl=%2FHome%2FAbout";
                WebDialog webDialog = new WebDialog(getContext(), aboutUrl);
                webDialog.show();
            }
        });
        account.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Opens the account screen in R.id.content with enter, exit and return animations
                // under the "account" tag.
                FragmentUtl.openFragmentWithAnim(new AccountFragment(), activity, R.id.content, R.anim.new_frag_enter, R.anim.old_frag_leave, R.anim.old_frag_comeback, R.anim.new_frag_leave,"account");
            }
        });
        // Shows the display name mapped from the stored language code.
        language.setText(getSelectedLanguage());
        language.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                FragmentUtl.openFragmentWithAnim(new languageListFragment(), activity, R.id.content, R.anim.new_frag_enter, R.anim.old_frag_leave, R.anim.old_frag_comeback, R.anim.new_frag_leave,"languageList");
            }
        });

        // MainActivity's settings button is rebound each time this view is created, so it opens a
        // new PrefFragment. A NullPointerException from the transaction is only printed.
        MainActivity.settings.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    FragmentUtl.openFragmentWithAnim(new PrefFragment(), activity, R.id.content, R.anim.new_frag_enter, R.anim.old_frag_leave, R.anim.old_frag_comeback, R.anim.new_frag_leave, "pref");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // Logs one analytics event each time the view is created.
        AppSpecificUtil.logEvent(getContext(), "view_settings_page", "View Settings Page");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the latest sticky CurrentUser to onEvent right away on the main
        // thread, so the switches fill as soon as the screen starts.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentUser currentUser) {
        // A new request is built from the profile fields and replaces any earlier one held in the
        // static field.
        user = new UpdateUserRequest();
        user.setName(currentUser.getName());
        user.setEmail(currentUser.getEmail());
        user.setNotifyEmail(currentUser.isNotifyEmail());
        user.setNotifyPush(currentUser.isNotifyPush());
        user.setNotifySounds(currentUser.isNotifySounds());
        user.setAppearInSearch(currentUser.isAppearInSearch());
        user.setAllowAnonymousMessages(currentUser.isAllowAnonymousMessages());

        // setChecked runs while no listener is attached, those of an earlier delivery being
        // removed first, so showing the profile never calls updateUser.
        notificationSound.setOnCheckedChangeListener(null);
        notificationPreview.setOnCheckedChangeListener(null);
        emailNotification.setOnCheckedChangeListener(null);
        appearInSearch.setOnCheckedChangeListener(null);
        allowAnonymousMessages.setOnCheckedChangeListener(null);
        notificationSound.setChecked(user.isNotifySounds());
        notificationPreview.setChecked(user.isNotifyPush());
        emailNotification.setChecked(user.isNotifyEmail());
        appearInSearch.setChecked(user.isAppearInSearch());
        allowAnonymousMessages.setChecked(user.isAllowAnonymousMessages());

        // Each listener changes one field of user and then sends the whole request, so the server
        // receives the current value of every switch.
        notificationPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefFragment.user.setNotifyPush(b);
                PrefFragment.this.isUserEdited = true;
                PrefFragment.this.updateUser();
            }
        });
        notificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefFragment.user.setNotifySounds(b);
                PrefFragment.this.isUserEdited = true;
                PrefFragment.this.updateUser();
            }
        });
        emailNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefFragment.user.setNotifyEmail(b);
                PrefFragment.this.isUserEdited = true;
                PrefFragment.this.updateUser();
            }
        });
        appearInSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefFragment.user.setAppearInSearch(b);
                PrefFragment.this.isUserEdited = true;
                PrefFragment.this.updateUser();
            }
        });
        allowAnonymousMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefFragment.user.setAllowAnonymousMessages(b);
                PrefFragment.this.isUserEdited = true;
                PrefFragment.this.updateUser();
            }
        });
        isUserEdited = false;

    }

    @Override
    public void onStop() {
        // Unregistering here pairs with onStart. EventBus rejects registering the same subscriber
        // twice, so the two calls must stay matched.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Maps the stored language code to its display name by shared index in R.array.languageAlias
     * and R.array.languages. With codes {"en","ar"} and names {"English","Arabic"}, a stored "ar"
     * matches at index 1 and returns "Arabic". A code with no match is returned unchanged, and a
     * null code matches nothing and returns null.
     */
    public String getSelectedLanguage() {
        String selectedLang;
        String[] lanList;
        String[] langAliasArray;
        try {
            selectedLang = (String) DataCenter.getInstance().get("lang");
        } catch (NullPointerException e) {
            selectedLang = Locale.getDefault().getLanguage();
        }
        // This needs activity, so the method is only valid after onAttach.
        lanList = activity.getResources().getStringArray(R.array.languages);
        langAliasArray = activity.getResources().getStringArray(R.array.languageAlias);
        for (int i = 0; i < langAliasArray.length; i++) {
            String langAlias = langAliasArray[i];
            if (langAlias.equals(selectedLang)) {
                selectedLang = lanList[i];
                break;
            }
        }
        return selectedLang;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title and back handler are set again on every resume, because these header views
        // live on MainActivity rather than in this fragment.
        MainActivity.title.setText(getResources().getString(R.string.setting));
        MainActivity.back.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View view) {
                activity.onBackPressed();
            }
        });
        // The flag is cleared before acting, so the switch happens only once. The top back-stack
        // entry is popped at once, and the messages screen is opened in R.id.content.
        if (DataCenter.isNewMessage) {
            DataCenter.isNewMessage = false;
            activity.getSupportFragmentManager().popBackStackImmediate();
            FragmentUtl.openFragment(new MessageTabsFragment(), activity, R.id.content);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-enables the shared back button when this screen pauses.
        MainActivity.back.setEnabled(true);
    }

    /**
     * Sends the whole user request with every current switch value, not only the one that changed.
     * An earlier update still running is cancelled.
     */
    private void updateUser() {
        // isExecuted is true once a call has been enqueued, so any earlier request is cancelled.
        // Retrofit then reports it through onFailure, which hides progressView. A Call can only
        // run once, so each update builds a new one.
        if (updateUserCall != null && updateUserCall.isExecuted()) {
            updateUserCall.cancel();
        }
        updateUserCall = authAPI.updateUser(user);
        updateUserCall.enqueue(new Callback<IntegerStatusRespnonse>() {
            @Override
            public void onResponse(Call<IntegerStatusRespnonse> call, Response<IntegerStatusRespnonse> response) {
                if (response.isSuccessful()) {
                    // Status 0 refreshes the cached profile from the server, and status 2 only
                    // hides progressView. Any other status and any unsuccessful HTTP response are
                    // ignored.
                    switch (response.body().getStatus()) {
                        case 0:
                            authAPI.getUserProfile().enqueue(new Callback<CurrentUser>() {
                                @Override
                                public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                                    if (response.isSuccessful()) {
                                        DataCenter.getInstance().saveUser(response.body());
                                        // The profile is saved even if the fragment has been
                                        // detached; only the analytics call needs a context.
                                        if (isAdded())
                                            AppSpecificUtil.logEvent(getContext(), "update_profile", "update user profile");
                                    }
                                }

                                @Override
                                public void onFailure(Call<CurrentUser> call, Throwable t) {
                                }
                            });
                            break;
                        case 2:
                            progressView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<IntegerStatusRespnonse> call, Throwable t) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) context;
    }
}
