package com.alrenor.alrenor.messages;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sent message fragment: the messages the signed-in user sent, one page at a time, with the same
 * refresh, empty view and error handling as the favorites tab.
 */
public class SentMessageFragment extends Fragment {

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

    /**
     * Zero-based page sent to the sent endpoint. It is reset to 0 on every refresh.
     */
    private int pageNumber;
    /**
     * Running total of messages loaded across all pages. It decides whether the empty view shows.
     */
    private int itemCount = 0;
    public ReceivedMessagesAdapterNative adapter;
    private FragmentActivity activity;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list_native, container, false);

        ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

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
        swipeContainer.setColorSchemeResources(R.color.aquamarine,
                R.color.warm_grey, R.color.white, R.color.scarlet);

        if (isAdded() && MainActivity.isRunning) {
            adapter = new ReceivedMessagesAdapterNative(getActivity(), new ArrayList<ReceivedMessage>());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

            inProgressIndicator.setVisibility(View.VISIBLE);

            loadData();
            adapter.showLoader = true;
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
        Call<List<ReceivedMessage>> repos = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class).sent(pageNumber);
        repos.enqueue(new Callback<List<ReceivedMessage>>() {
            @Override
            public void onResponse(Call<List<ReceivedMessage>> call, Response<List<ReceivedMessage>> response) {
                inProgressIndicator.setVisibility(View.GONE);

                if (isAdded() && MainActivity.isRunning) {
                    if (response.isSuccessful()) {
                        if (vServerOverLoad.isShown()) {
                            vServerOverLoad.setVisibility(View.GONE);
                            vProgressOverload.setVisibility(View.GONE);
                        }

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
                        if (response.code() == 401) {
                            //start authActivity
                            Intent i = new Intent(activity, AuthActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            activity.finish();

                        } else if (response.code() == 503) {
                            loadData();
                        } else {
                            removeFooter();

                            emptyView.setVisibility(View.VISIBLE);
                            fetchTimelineAsync();
                        }
                    }
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<ReceivedMessage>> call, Throwable t) {
                if (isAdded() && MainActivity.isRunning) {
                    removeFooter();

                    emptyView.setVisibility(View.VISIBLE);
                    inProgressIndicator.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    vProgressOverload.setVisibility(View.GONE);
                    String message = "start";
                    try {
                        message = t.getMessage().toLowerCase();
                    } catch (Exception e) {
                    }
                    if (!Util.isOnline(getContext())) {
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.no_connection));
                    } else if (message.contains("timeout")) {
                        vServerOverLoad.setVisibility(View.VISIBLE);
                    } else {
                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(), getResources().getString(R.string.unexpected_error));
                    }
                }
            }
        });
    }

    /**
     * Resets paging, the item total, the adapter and the scroll listener's state, then reloads
     * page 0. Exceptions are swallowed, for example when adapter is still null.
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

    private void removeFooter() {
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
