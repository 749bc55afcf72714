/*
 * Scroll listener for an AbsListView that asks a subclass for the next page when the user scrolls
 * near the end of the list. onScroll tracks the item count across calls. A rise in the count ends
 * a load and advances the page, a drop resets to the starting page, and the return value of
 * onLoadMore decides whether a load is in progress.
 */
package com.zennera.geofencing.lib_zennera.androidz.adapter;

import android.widget.AbsListView;

public abstract class EndlessListViewScrolling implements AbsListView.OnScrollListener {

	/**
	 * A load starts once the last visible item is within this many items of the end.
	 */
	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotal = 0;
	/**
	 * Starts true, so the first non-empty count is taken as the first page arriving and sets
	 * currentPage to 1.
	 */
	private boolean loading = true;
	private int startingPage = 0;

	public EndlessListViewScrolling(){
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract boolean onLoadMore(int page, int totalItemsCount);
	

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// A smaller count means the list was cleared or replaced. An empty list also waits for
		// items to arrive again.
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startingPage;
			this.previousTotal = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// Example: with 20 items, the first visible at 12 and 4 visible, 12+4+5=21 >= 20, so
		// onLoadMore(currentPage + 1, 20) runs. If it returns false, loading stays off and the
		// check repeats on the next scroll.
		if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)) {
			loading = onLoadMore(currentPage + 1, totalItemCount);
			
		}
	}



}
