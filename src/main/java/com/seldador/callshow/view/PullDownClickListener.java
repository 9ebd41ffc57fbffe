/*
 * A click loads more only when autoLoadMore is off; in auto mode PullDownScrollListener triggers
 * loading from scrolling instead.
 */
package com.seldador.callshow.view;

import android.view.View;

final class PullDownClickListener implements View.OnClickListener {

	final SimplePullDownView pullDown;

	PullDownClickListener(SimplePullDownView simplePullDownView) {
		this.pullDown = simplePullDownView;
	}

	@Override
	public final void onClick(View v) {
		if (!pullDown.autoLoadMore) {
			pullDown.loadMore();
		}
	}

}
