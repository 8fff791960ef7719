/*
 * Searches users as the person types and pages through the results in a list. A text change of
 * three or more characters whose trimmed text differs from the last answered query clears the list
 * and schedules a search through the handler 100 ms later. Each new change removes the pending
 * message first, so a fast burst of typing sends one request. The keyboard's search action starts
 * a search at once, and scrolling to the end asks for the next page. performSearch keeps the
 * single live call in searchCall, and its callback updates the list, empty view, progress and
 * server-overload view.
 */
package com.alrenor.alrenor.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.api.user.UserAPI;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.EndlessRecyclerOnScrollListener;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.ConverterUtil;
import com.alrenor.alrenor.helper.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchFragment extends Fragment {


    @BindView(R.id.clear)
    ImageView clear;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.empty_list)
    View emptyView;
    @BindView(R.id.progress_view)
    View inProgressIndicator;
    @BindView(R.id.search_box)
    View searchBox;
    private UserAdapterNative adapter;
    private UserAPI userAPI;
    private int pageNumber;
    /**
     * The request in flight or last sent. Text changes, the clear button and performSearch cancel
     * it before a new one replaces it.
     */
    Call<List<User>> searchCall;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    @BindView(R.id.v_severOverLoad)
    View vServerOverLoad;
    @BindView(R.id.tv_tryAgain)
    View vTryAgain;
    @BindView(R.id.overload_progressView)
    View vProgressOverload;
    /**
     * Trimmed text of the box when the last response arrived, or "" once the list is emptied. A
     * text change whose trimmed value equals it does not start a new search, for example adding a
     * trailing space.
     */
    String lastSearchQuery = "";
    /**
     * Total users received for the current query, summed over pages. It is reset to 0 whenever the
     * list is cleared for a new query, and it decides between showing the list and the empty view.
     */
    private int itemCount = 0;
    private boolean isFirst = true;
    private int TRIGGER_SERACH = 1;
    /**
     * Debounce delay between the last keystroke and the scheduled search message.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 100;
    public static long lastTextChangeTime = 0;
    /**
     * Untrimmed length of the box's text, updated on every change. The scroll listener loads more
     * pages only while it is above 2.
     */
    int queryLength = 0;

    public static final long DOUBLE_CLICK_TIME_DELTA = 500; //milliseconds
    /**
     * Time of the last accepted keyboard search action. Because it is static, the three-second gap
     * holds across all SearchFragment instances.
     */
    public static long lastClicked = 0;


    /**
     * Created on the thread that builds the fragment, so messages are handled there. Only
     * TRIGGER_SERACH is acted on, and removeMessages with that code is how pending searches are
     * dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SERACH) {
                //Perform search
                inProgressIndicator.setVisibility(View.VISIBLE);
                // performSearch reads the box when the message fires, so it searches the latest
                // text rather than the text that scheduled it.
                performSearch();
            }
        }
    };

    public SearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_search, container, false);

        ButterKnife.bind(this, view);

        if (isAdded()) {
            //*** setting up scroll listener ******
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // Fetches the next page on scroll. With three or more characters it increments
            // pageNumber and requests that page for the current text; for example, after page 0
            // returned results, reaching the end asks for page 1.
            endlessRecyclerOnScrollListener = new
                    EndlessRecyclerOnScrollListener(layoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            if (queryLength > 2) {
                                // The empty view reflects the results so far: shown if no user has
                                // arrived yet, hidden otherwise.
                                if (itemCount == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                pageNumber++;
                                performSearch();
                            }
                        }
                    };

            recyclerView.setLayoutManager(layoutManager);
            //************ end of setting up scroll listener************
            adapter = new UserAdapterNative(getActivity(), new ArrayList<User>());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);


            // The UserAPI proxy is built once and used by every performSearch call.
            userAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(UserAPI.class);

            pageNumber = 0;

            // Tapping anywhere on the box focuses the field and asks for the soft keyboard.
            searchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // ignore repeated search actions within three seconds
                    if (actionId == EditorInfo.IME_ACTION_SEARCH &&
                            SystemClock.elapsedRealtime() - lastClicked >= 3000) {
                        lastClicked = SystemClock.elapsedRealtime();


                        if (!inProgressIndicator.isShown()) {
                            inProgressIndicator.setVisibility(View.VISIBLE);
                        }

                        // The search starts over from page 0, in place of a pending one.
                        handler.removeMessages(TRIGGER_SERACH);
                        pageNumber = 0;
                        itemCount = 0;
                        // Clears the list and the scroll listener's state as well, keeping both in
                        // step with pageNumber 0.
                        adapter.clear();
                        endlessRecyclerOnScrollListener.clear();
                        performSearch();

                        return true;
                    }
                    return false;
                }
            });
            etSearch.addTextChangedListener(new TextWatcher() {

                long textChangeTime;
                boolean searchNow = false;
                final int collapseMargin = ConverterUtil.dpToPx(100, getContext());
                final int expandMargin = ConverterUtil.dpToPx(5, getContext());


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Records the raw length, spaces included, so "ab " counts as 3 here even
                    // though the trimmed query has 2 characters.
                    queryLength = s.length();

                    if (s.length() <= 0) {
                        YoYo.with(Techniques.FadeOut).playOn(clear);
                        // An emptied box stops the search in flight or pending.
                        if (searchCall != null) searchCall.cancel();
                        handler.removeMessages(TRIGGER_SERACH);

                    } else {

                        // With two or fewer characters and a request already made, the old results
                        // are dropped and the empty view is shown. Otherwise (longer text, or no
                        // request yet) the clear button fades in and is wired up.
                        if (queryLength <= 2 && searchCall != null) {
                            searchCall.cancel();
                            adapter.clear();
                            endlessRecyclerOnScrollListener.clear();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            clear.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).playOn(clear);
                            clear.setOnClickListener(new OnOneOffClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // Emptying the text re-enters onTextChanged with length 0,
                                    // which cancels the call and removes any pending search
                                    // message.
                                    etSearch.setText("");
                                    emptyView.setVisibility(View.VISIBLE);
                                    inProgressIndicator.setVisibility(View.GONE);
                                    if (searchCall != null) searchCall.cancel();
                                }
                            });
                        }
                    }

                    // A new search starts only when the trimmed text differs from the last
                    // answered query, and the search in flight for the older text is cancelled.
                    // Otherwise searchNow stays false.
                    if (!lastSearchQuery.equals(s.toString().trim())) {

                        if (searchCall != null) searchCall.cancel();
                        adapter.clear();
                        endlessRecyclerOnScrollListener.clear();
                        itemCount = 0;
                        // Searches need at least three characters, and length is untrimmed here
                        // too. For example, going from "ab" to "abc" sets searchNow, while
                        // shortening back to "ab" clears lastSearchQuery, so retyping "abc"
                        // searches again.
                        if (s.length() > 2) {
                            pageNumber = 0;
                            if (!inProgressIndicator.isShown()) {
                                inProgressIndicator.setVisibility(View.VISIBLE);
                            }
                            if (emptyView.isShown()) {
                                emptyView.setVisibility(View.GONE);
                            }
                            searchNow = true;

                        } else {
                            searchNow = false;
                            handler.removeMessages(TRIGGER_SERACH);
                            // Resetting lastSearchQuery guarantees that the next text of three or
                            // more characters differs from it and starts a search.
                            lastSearchQuery = "";
                            emptyView.setVisibility(View.VISIBLE);
                            inProgressIndicator.setVisibility(View.GONE);
                            adapter.clear();
                            endlessRecyclerOnScrollListener.clear();
                        }

                    } else {
                        searchNow = false;
                    }

                }

                @Override
                public void afterTextChanged(final Editable s) {


                    // Runs after onTextChanged for the same edit, so searchNow carries its
                    // decision. Replacing the pending message restarts the 100 ms wait.
                    if (searchNow) {
                        handler.removeMessages(TRIGGER_SERACH);

                        handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
                                SEARCH_TRIGGER_DELAY_IN_MS);

                    }


                }
            });


            // The adapter's loader flag starts on; removeFooter turns it off when a page comes
            // back empty or fails.
            adapter.showLoader = true;


            // Retries with the current text and pageNumber, showing the overload view's own
            // progress until the callback hides it.
            vTryAgain.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onSingleClick(View v) {
                    vProgressOverload.setVisibility(View.VISIBLE);
                    performSearch();
                }
            });
        }

        return view;
    }


    private void performSearch() {
        // Only the newest request's response updates the list. A cancelled call still reaches
        // onFailure, which skips the timeout handling for it.
        if (searchCall != null && searchCall.isExecuted()) {
            searchCall.cancel();
        }
        final String query = etSearch.getText().toString().trim();
        // pageNumber is read at call time: 0 for a new query, and incremented by the scroll
        // listener for later pages.
        searchCall = userAPI.search(query, pageNumber);
        searchCall.enqueue(new retrofit2.Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>>
                    response) {
                // Views are touched only while attached; a response that arrives after the
                // fragment is detached is dropped.
                if (isAdded()) {

                    if (vServerOverLoad.isShown()) {
                        vServerOverLoad.setVisibility(View.GONE);
                        vProgressOverload.setVisibility(View.GONE);
                    }

                    if (inProgressIndicator.isShown()) {
                        inProgressIndicator.setVisibility(View.GONE);
                    }
                    // Records the box's text at response time. A changed query cancels the
                    // call, so the text is the query that was sent, maybe with other spaces.
                    lastSearchQuery = etSearch.getText().toString().trim();
                    if (response.isSuccessful() && isAdded()) {
                        // An empty page means there are no more results, so the loader footer is
                        // removed. The empty list is still passed to addAll.
                        if (response.body().size() <= 0) {
                            removeFooter();
                        }
                        adapter.addAll(response.body());
                        // For example, pages of 20 and then 5 users leave itemCount at 25, so the
                        // empty view stays hidden.
                        itemCount = itemCount + response.body().size();

                        if (itemCount > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else emptyView.setVisibility(View.VISIBLE);

                    } else {
                        // An unsuccessful HTTP status only removes the footer; the list and the
                        // empty view stay as they were.
                        removeFooter();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {

                if (isAdded()) {
                    // If the throwable has no message, toLowerCase throws and is caught.
                    // errorMessage then stays "start" and the timeout check below does not match.
                    String errorMessage = "start";
                    try {
                        errorMessage = t.getMessage().toLowerCase();
                    } catch (Exception e) {
                    }
                    vProgressOverload.setVisibility(View.GONE);
                    removeFooter();
                    // Being offline takes priority over the error kind: the progress is hidden and
                    // a no-connection snackbar is shown. The keyboard is hidden after focus moves
                    // to the empty view.
                    if (!Util.isOnline(getContext())) {
                        inProgressIndicator.setVisibility(View.GONE);

                        AppSpecificUtil.showErrorSnackbar(getContext(), getView(),
                                getResources().getString(R.string.no_connection));

                        emptyView.requestFocus();
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else if (!call.isCanceled()) {
                        if (errorMessage.contains("timeout")) {
                            inProgressIndicator.setVisibility(View.GONE);
                            vServerOverLoad.setVisibility(View.VISIBLE);

                            emptyView.requestFocus();
                            View view = getActivity().getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                }

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Records search as the screen last resumed in DataCenter and resets the shared toolbar:
        // back and done hidden, title set to the search string.
        DataCenter.comingFrom = "search_farg";
        MainActivity.back.setVisibility(View.GONE);
        MainActivity.done.setVisibility(View.GONE);
        MainActivity.title.setText(getResources().getString(R.string.search));
    }

    /**
     * Turns off the adapter's loader flag and notifies removal of its last position. On an empty
     * adapter it does nothing, so the flag stays on.
     */
    private void removeFooter() {
        if (adapter.getItemCount() > 0) {
            adapter.showLoader = false;
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
