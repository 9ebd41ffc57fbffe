/*
 * When the list has a long-click listener, schedules the pull-down view's longPressRunnable 100 ms
 * later; otherwise it does nothing.
 */
package com.seldador.callshow.view;

final class PendingLongPressCheck implements Runnable {

	final SimplePullDownView pullDown;

	PendingLongPressCheck(SimplePullDownView simplePullDownView) {
		this.pullDown = simplePullDownView;
	}

	@Override
	public final void run() {
		if (pullDown.listView.getOnItemLongClickListener() != null) {
			pullDown.postDelayed(pullDown.longPressRunnable, 100L);
		}
	}

}
