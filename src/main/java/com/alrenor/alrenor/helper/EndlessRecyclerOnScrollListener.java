package com.alrenor.alrenor.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once the list is scrolled to within VISIBLE_THRESHOLD rows of its end. After
 * that it waits until the list has grown before it can ask again, so a page that comes back empty
 * stops the loading until clear() starts over. Pages count from 0 (the caller's first request), so
 * the first onLoadMore passes 1.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager linearLayoutManager;

    private int previousTotal = 0;
    // True while the first page or a requested page has not arrived yet.
    private boolean loading = true;
    private int currentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /**
     * Starts over, for a list that is emptied and loaded again from its first page.
     */
    public void clear() {
        previousTotal = 0;
        loading = true;
        currentPage = 0;
    }

    public abstract void onLoadMore(int current_page);
}
