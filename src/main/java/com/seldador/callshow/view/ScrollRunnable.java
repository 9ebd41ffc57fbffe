/*
 * Animates the pull-down header over 300 ms with a Scroller. Each frame moves it by the change in
 * currY since the last frame, and when the scroll ends in state 2 it calls startRefresh.
 */
package com.seldador.callshow.view;

import android.widget.Scroller;

final class ScrollRunnable implements Runnable {

	final SimplePullDownView pullDown;

	public ScrollRunnable(SimplePullDownView simplePullDownView) {
		this.pullDown = simplePullDownView;
		scroller = new Scroller(simplePullDownView.getContext());
	}

	private Scroller scroller;
	private int lastOffset;

	public final void smoothScrollBy(int offsetBy) {
		// A zero distance becomes -1, so a one-pixel upward scroll runs.
		if (offsetBy == 0) {
			offsetBy = offsetBy - 1;
		}
		// Drops any frame of an earlier scroll before lastOffset is reset.
		pullDown.removeCallbacks(this);
		lastOffset = 0;
		scroller.startScroll(0, 0, 0, offsetBy, 300);
		pullDown.post(this);
	}

	@Override
	public final void run() {
		boolean computeScrollOffset = scroller.computeScrollOffset();
		int currY = scroller.getCurrY();
		// Example: currY 40 after lastOffset 25 moves the header by 15.
		int offsetBy = currY - lastOffset;
		if (computeScrollOffset) {
			pullDown.moveHeaderBy(offsetBy);
			lastOffset = currY;
			pullDown.post(this);
		} else {
			pullDown.removeCallbacks(this);
			if (pullDown.state == 2) {
				pullDown.startRefresh();
			}
		}
	}

}
