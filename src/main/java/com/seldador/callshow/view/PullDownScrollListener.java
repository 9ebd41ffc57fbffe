/*
 * In auto mode, onScroll sets reachedBottom once the visible rows reach the second-to-last item.
 * onScrollStateChanged then loads more when scrolling comes to rest with reachedBottom and hasMore
 * both set.
 */
package com.seldador.callshow.view;

import android.widget.AbsListView;

final class PullDownScrollListener implements AbsListView.OnScrollListener {

	final SimplePullDownView pullDown;

	PullDownScrollListener(SimplePullDownView simplePullDownView) {
		this.pullDown = simplePullDownView;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (pullDown.autoLoadMore) {
			// Example: 20 items, first visible 15, 4 visible gives 19 >= 19, so the bottom counts
			// as reached.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
				pullDown.reachedBottom = true;
			} else {
				pullDown.reachedBottom = false;
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (pullDown.reachedBottom && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pullDown.hasMore)) {
			if(pullDown.autoLoadMore) {
				pullDown.loadMore();
			}
		}
	}

}
