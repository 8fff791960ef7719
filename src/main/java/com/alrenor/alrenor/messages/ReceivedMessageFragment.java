/*
 * Shows a paged, pull-to-refresh list of received messages fetched through the Retrofit
 * MessageAPI. onCreateView wires the RecyclerView, adapter, endless-scroll listener, swipe refresh
 * and try-again button, then requests page 0. Scrolling near the end increments pageNumber and
 * calls loadData, which appends each page, while fetchTimelineAsync resets the page, count,
 * adapter and scroll listener before reloading from page 0. Callbacks touch views only while the
 * fragment is added and MainActivity.isRunning holds. While resumed, a broadcast with action
 * "recieved_fragment" triggers the same full reload.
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

public class ReceivedMessageFragment extends Fragment {

    /**
     * Zero-based page index sent to received(); the scroll listener raises it by one per page and
     * fetchTimelineAsync sets it back to 0.
     */
    private int pageNumber;

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.empty_list)
    View emptyView;

    @BindView(R.id.overload_progressView)
    View vProgressOverload;

    @BindView(R.id.progress_view)
    View inProgressIndicator;

    @BindView(R.id.tv_tryAgain)
    View vTryAgain;

    @BindView(R.id.v_severOverLoad)
    View vServerOverLoad;

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;

    public ReceivedMessagesAdapterNative adapter;

    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager and adapter built
     * there get a non-null context.
     */
    private FragmentActivity activity;

    private boolean isFirst = true;

    /**
     * Running total of messages loaded since the last reset, used to decide the empty view; pages
     * of 20 then 0 give 20, so the empty view stays hidden.
     */
    private int itemCount = 0;

    public BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list_native, container, false);
        ButterKnife.bind(this, view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (isAdded()) {

            endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    // Incrementing before loadData means the next request asks for the following
                    // page rather than repeating the current one.
                    ReceivedMessageFragment.this.pageNumber++;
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

            swipeContainer.setColorSchemeResources(R.color.aquamarine, R.color.warm_grey, R.color.white, R.color.scarlet);

            // The adapter starts empty and is filled page by page through addAll in loadData.
            adapter = new ReceivedMessagesAdapterNative(activity, new ArrayList<>(), ReceivedMessagesAdapterNative.RECEIVED_FRAG);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
            inProgressIndicator.setVisibility(View.VISIBLE);
            loadData();
            // The footer loader stays on until removeFooter sees an empty page or an error.
            adapter.showLoader = true;

            // Try-again shows the overload progress view and reloads from page 0; a later response
            // or failure hides that view again.
            vTryAgain.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    vProgressOverload.setVisibility(View.VISIBLE);
                    fetchTimelineAsync();
                }
            });
        }

        return view;
    }

    public void loadData() {
        AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class).received(pageNumber).enqueue(new Callback<List<ReceivedMessage>>() {
            @Override
            public void onResponse(Call<List<ReceivedMessage>> call, Response<List<ReceivedMessage>> response) {
                // Responses can arrive after the fragment is detached, so views and resources are
                // only touched while it is still added.
                if (isAdded() && MainActivity.isRunning) {
                    inProgressIndicator.setVisibility(View.GONE);
                    // Any response means the server answered, so a previously shown overload panel
                    // and its progress are hidden.
                    if (vServerOverLoad.isShown()) {
                        vServerOverLoad.setVisibility(View.GONE);
                        vProgressOverload.setVisibility(View.GONE);
                    }
                    if (response.isSuccessful()) {
                        // An empty page is treated as the end of the list, so the footer loader is
                        // dropped; body() is used without a null check on success.
                        if (response.body().size() <= 0) {
                            removeFooter();
                        }
                        adapter.addAll(response.body());
                        itemCount += response.body().size();
                        if (itemCount <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A 401 clears the task and opens AuthActivity as a fresh task, then
                        // finishes this activity.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Intent loginIntent = new Intent(activity, AuthActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            activity.finish();
                        } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // A 503 shows the overload panel, whose try-again reloads the list.
                            vServerOverLoad.setVisibility(View.VISIBLE);
                        } else {
                            removeFooter();
                            if (itemCount <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // Any other error code keeps the list; pull to refresh reloads it.
                            AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                        }
                    }
                    // Runs on every response path, so the swipe-refresh spinner never stays on
                    // after a reply.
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
                    // If getMessage() returns null, toLowerCase throws and msg keeps its default,
                    // which lacks "timeout", so the generic error is shown.
                    String msg = "start";
                    try {
                        msg = t.getMessage().toLowerCase();
                    } catch (Exception ignore) {
                    }
                    // Connectivity is checked first, so an offline device gets the no-connection
                    // snackbar even when the message mentions a timeout.
                    if (!Util.isOnline(getContext())) {
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                    } else if (msg.contains("timeout")) {
                        vServerOverLoad.setVisibility(View.VISIBLE);
                    } else {
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                    }
                }
            }
        });
    }

    public void fetchTimelineAsync() {
        // Count, adapter and scroll listener are reset together with the page, so the reload
        // starts from page 0 with no stale rows and itemCount matches what is shown.
        pageNumber = 0;
        itemCount = 0;
        adapter.clear();
        endlessRecyclerOnScrollListener.clear();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver may never have been registered, so a failure to unregister is
            // swallowed.
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so reloads from the
        // broadcast happen only while this fragment is resumed.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchTimelineAsync();
            }
        };
        activity.registerReceiver(broadcastReceiver, new IntentFilter("recieved_fragment"));
    }

    private void removeFooter() {
        // The footer is taken to be the adapter's last position; with 21 items removal is notified
        // at position 20, and the guard avoids notifying position -1 when the adapter is empty.
        if (adapter.getItemCount() > 0) {
            adapter.showLoader = false;
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
    }

}
