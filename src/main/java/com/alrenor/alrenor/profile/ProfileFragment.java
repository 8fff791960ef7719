/*
 * Shows the signed-in user's profile (name, message count, a shareable subdomain link and an
 * avatar), all filled from a sticky CurrentUser event. onCreateView binds the views and sets up an
 * empty list of received messages. The fragment registers with EventBus in onStart and unregisters
 * in onStop, so onEvent runs only while the fragment is started and its views are bound. Because
 * the subscription is sticky, the last posted CurrentUser arrives right after registration, not
 * only on later posts. onResume and onPause adjust toolbar views held as statics on MainActivity.
 */
package com.alrenor.alrenor.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.message.ReceivedMessage;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.messages.ReceivedMessagesAdapterNative;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {


    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.progress_view)
    View inProgressIndicator;
    @BindView(R.id.empty_list)
    View emptyView;
    @BindView(R.id.link)
    TextView link;
    private static boolean firstTime = true;
    @BindView(R.id.profile_image)
    ImageView avatar;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.message_count)
    TextView tvMessageCount;
    @BindView(R.id.load)
    View load;
    private ReceivedMessagesAdapterNative adapter;
    private MessageAPI messageAPI;
    private int pageNumber;


    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ButterKnife.bind(this, view);

        // Setup runs only while the fragment is attached, since getActivity() feeds the layout
        // manager and the adapter.
        if (isAdded()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            SlideInUpAnimator animator = new SlideInUpAnimator(new OvershootInterpolator(1f));
            recyclerView.setItemAnimator(animator);
            adapter = new ReceivedMessagesAdapterNative(getActivity(), new ArrayList<ReceivedMessage>(), ReceivedMessagesAdapterNative.PROFILE_FRAG);
            recyclerView.setAdapter(adapter);
            // The back button is hidden here and again in onResume, so returning to this screen
            // keeps it hidden.
            MainActivity.back.setVisibility(View.GONE);
            pageNumber = 0;
            // Pull-to-refresh is disabled and any spinner stopped, so the swipe gesture cannot
            // start a reload.
            swipeContainer.setEnabled(false);
            swipeContainer.setRefreshing(false);
            loadData();

        }

        return view;
    }


    private void updateUserInfo() {
        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        authAPI.getUserProfile().enqueue(new Callback<CurrentUser>() {
            @Override
            public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                if (response.isSuccessful()) {
                    DataCenter.getInstance().saveUser(response.body());
                }
            }

            @Override
            public void onFailure(Call<CurrentUser> call, Throwable t) {

            }
        });
    }

    /**
     * Only hides the progress indicator, ending the loading state that fetchTimelineAsync shows.
     */
    private void loadData() {
        inProgressIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers the sticky CurrentUser at once, after onCreateView has bound
        // the views that onEvent writes to.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentUser currentUser) {

        // The displayed link joins the user's subdomain and the app's domain string; for example,
        // subdomain "sam" gives "sam." followed by that string.
        final String shareLink = currentUser.getSubdomain() + "." + getResources().getString(R.string.alrenor_com);
        link.setText(shareLink);
        link.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isAdded()) {

                    // The view stays disabled while the share intent is built and launched.
                    v.setEnabled(false);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is read from MainActivity.currentUser at tap time and joined
                    // with a literal domain.
                    String extra = MainActivity.currentUser.getSubdomain() + "." + "alrenor.com";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, extra);
                    // startActivity returns as soon as the chooser is launched, so the view is
                    // re-enabled right away.
                    getContext().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_with_friends)));
                    v.setEnabled(true);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "share_profile");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share Profile");
                    DataCenter.getInstance().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
        username.setText(currentUser.getName());
        // Appending "" turns the count into text, so setText gets a CharSequence; a numeric count
        // passed directly would pick the overload that treats it as a resource id.
        String msgCount = currentUser.getMessageCount() + "";
        tvMessageCount.setText(msgCount);
        // load covers the avatar while Picasso fetches it. It is hidden on success, on error, or
        // at once when there is no photo URL.
        load.setVisibility(View.VISIBLE);
        if (currentUser.getPhotoURL() != null && !currentUser.getPhotoURL().equals("")) {

            // fit() waits until the ImageView is measured and scales the image to it; centerCrop
            // fills the view and crops the overflow.
            Picasso.with(getActivity()).load(currentUser.getPhotoURL()).fit().centerCrop()
                    .into(avatar, new com.squareup.picasso.Callback() {


                        @Override
                        public void onSuccess() {
                            load.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            load.setVisibility(View.GONE);
                        }


                    });

        } else {
            load.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop pairs with the register in onStart, so no events reach
        // a stopped fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Resets the page, shows the indicator and empties the adapter. loadData then hides the
     * indicator again, so the call ends with an empty list and no indicator.
     */
    public void fetchTimelineAsync() {
        pageNumber = 0;
        inProgressIndicator.setVisibility(View.VISIBLE);
        adapter.clear();
        loadData();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The settings button is visible only while this fragment is resumed.
        MainActivity.settings.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the shared toolbar: settings shown, title set to the profile string,
        // back and done hidden.
        MainActivity.settings.setVisibility(View.VISIBLE);
        MainActivity.title.setText(getResources().getString(R.string.profile));
        MainActivity.back.setVisibility(View.GONE);
        MainActivity.done.setVisibility(View.GONE);
    }


}
