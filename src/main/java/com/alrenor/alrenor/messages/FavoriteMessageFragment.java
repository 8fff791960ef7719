/*
 * Shows the messages the API returns as favorited, in a list that grows one page at a time as the
 * user scrolls. pageNumber and itemCount are shared between the scroll listener, the network
 * callback and the reset in fetchTimelineAsync. Scrolling increments the page and appends the next
 * page. Pull to refresh, the try-again panel or a "fav_fragment" broadcast clears everything and
 * reloads from page 0. Each response drives the empty view, the load-more row, the overload panel,
 * error snackbars or a redirect to sign-in after a 401.
 */
package com.alrenor.alrenor.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.message.ReceivedMessage;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.helper.EndlessRecyclerOnScrollListener;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Favorite message fragment
 */
public class FavoriteMessageFragment extends Fragment {

    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.progress_view)
    View inProgressIndicator;
    @BindView(R.id.empty_list)
    View emptyView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.v_severOverLoad)
    View vServerOverLoad;
    @BindView(R.id.overload_progressView)
    View vProgressOverload;
    @BindView(R.id.tv_tryAgain)
    View vTryAgain;
    View footer;


    /**
     * Zero-based page index sent to the API. onLoadMore increments it and fetchTimelineAsync sets
     * it back to 0.
     */
    private int pageNumber;

    private boolean isFirst = true;
    /**
     * Total items received since the last reset. Only this total, not the size of the last page,
     * decides whether the empty view shows.
     */
    private int itemCount = 0;
    /**
     * Created in onCreateView only while MainActivity.isRunning. loadData, fetchTimelineAsync and
     * removeFooter all rely on it.
     */
    public ReceivedMessagesAdapterNative adapter;
    public BroadcastReceiver broadcastReceiver;
    /**
     * Set in onAttach and used as the context for the sign-in redirect and for finishing the host
     * after a 401.
     */
    private FragmentActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list_native, container, false);


        ButterKnife.bind(this, view);

        footer = inflater.inflate(R.layout.helper_load_more_footer, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Ignores the current_page the listener passes and advances the fragment's own counter
        // instead, so a refresh that resets pageNumber also decides which page the next scroll
        // loads.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNumber++;
                loadData();
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        pageNumber = 0;


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTimelineAsync();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.aquamarine,
                R.color.warm_grey, R.color.white, R.color.scarlet);

        // The adapter, the scroll listener and the first request for page 0 are set up only when
        // the fragment is attached and MainActivity.isRunning is true. Otherwise the list stays
        // empty.
        if (isAdded() == true) {
            if (MainActivity.isRunning) {
                adapter = new ReceivedMessagesAdapterNative(getActivity(),
                        new ArrayList<ReceivedMessage>(), ReceivedMessagesAdapterNative.FAV_FRAG);
                recyclerView.setAdapter(adapter);

                recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

                inProgressIndicator.setVisibility(View.VISIBLE);

                loadData();
                // Makes the adapter show its loading row at the end of the list until removeFooter
                // turns it off.
                adapter.showLoader = true;
                // Try-again on the overload panel shows the panel's spinner and reloads from page
                // 0.
                vTryAgain.setOnClickListener(new OnOneOffClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        vProgressOverload.setVisibility(View.VISIBLE);
                        fetchTimelineAsync();

                    }
                });
            }
        }
        return view;
    }

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * The request for one page; SentMessageFragment asks for the sent messages instead.
     */
    Call<List<ReceivedMessage>> page(int pageNumber) {
        // Builds the MessageAPI proxy from the shared Retrofit instance on every call and requests
        // one page of favorited messages.
        return AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class).favorited(pageNumber);
    }

    public void loadData() {
        // Each call requests the page held in pageNumber at that moment and appends the result to
        // whatever the adapter already holds.
        page(pageNumber).enqueue(new Callback<List<ReceivedMessage>>() {
            @Override
            public void onResponse(Call<List<ReceivedMessage>> call, Response<List<ReceivedMessage>> response) {
                // Hides the first-load spinner before the isAdded check, so it is hidden even when
                // the rest of the callback is skipped.
                inProgressIndicator.setVisibility(View.GONE);

                // The reply can arrive after the fragment is detached or MainActivity stops
                // running. In that case no view or resource is touched.
                if (isAdded() && MainActivity.isRunning) {
                    if (response.isSuccessful()) {
                        // Any successful reply hides an overload panel left by an earlier 503 or
                        // timeout.
                        if (vServerOverLoad.isShown()) {
                            vServerOverLoad.setVisibility(View.GONE);
                            vProgressOverload.setVisibility(View.GONE);

                        }

                        // Appends the page and adds its size to the total. For pages of 10, 10 and
                        // 0 items, itemCount ends at 20 and the third, empty page removes the
                        // loading row.
                        adapter.addAll(response.body());
                        itemCount += response.body().size();

                        //remove footer when last page
                        if (response.body().size() <= 0) {
                            removeFooter();
                        }

                        if (itemCount <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {

                        // A 401 opens AuthActivity in a new task that replaces the current one,
                        // then finishes the host activity.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            //start authActivity
                            Intent i = new Intent(activity, AuthActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            activity.finish();

                        } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // The overload panel's try-again reloads the list.
                            vServerOverLoad.setVisibility(View.VISIBLE);
                            // Hides the spinner that the try-again click showed, while the
                            // overload panel stays visible.
                            vProgressOverload.setVisibility(View.GONE);
                        } else { //something wrong happend
                            // Any other error code keeps the list; pull to refresh reloads it.
                            removeFooter();

                            if (itemCount <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                        }
                    }
                    // Stops the pull-to-refresh spinner after any response code, as long as the
                    // fragment is still attached.
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<ReceivedMessage>> call, Throwable t) {
                if (isAdded() && MainActivity.isRunning) {
                    removeFooter();

                    if (itemCount <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    inProgressIndicator.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    vProgressOverload.setVisibility(View.GONE);
                    // Placeholder value for when the throwable has no message. In that case
                    // toLowerCase throws, the catch keeps "start", and the failure is not treated
                    // as a timeout.
                    String message = "start";
                    try {
                        message = t.getMessage().toLowerCase();
                    }catch (Exception e){

                    }
                    // Connectivity is checked first, so a timeout while offline shows the
                    // no-connection snackbar, not the overload panel.
                    if (!Util.isOnline(getContext())) {
                        //show no connection error
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                    } else if (message.contains("timeout")) {
                        //show server overload view
                        vServerOverLoad.setVisibility(View.VISIBLE);

                    } else {
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                        //unexpected error
                    }
                }
            }
        });

    }

    /**
     * Order matters: both counters go back to 0 and the adapter is emptied before page 0 is
     * requested, so the fresh page is not appended to the old items. Any exception, including one
     * from a missing adapter, is swallowed and nothing reloads.
     */
    public void fetchTimelineAsync() {
        try {
            pageNumber = 0;
            itemCount = 0;
            adapter.clear();
            endlessRecyclerOnScrollListener.clear();

            loadData();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch absorbs it.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // A new receiver is registered on every resume and removed in onPause. A broadcast with
        // action "fav_fragment" reloads the list from page 0.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchTimelineAsync();
            }
        };
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("fav_fragment"));
        //register to listen to favoriteChanges


    }

    private void removeFooter() {
        // Runs only when the adapter has rows. It turns off the loading row and reports the last
        // position as removed. For 21 rows, position 20 is removed.
        if (adapter.getItemCount() > 0) {
            adapter.showLoader = false;
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }
}
