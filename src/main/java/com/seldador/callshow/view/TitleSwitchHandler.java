/*
 * On each message it steps ShowTitleView's currentIndex one place and animates the switch,
 * bouncing between 1 and childCount. Then it clears flipHandler and re-sends itself after 3.5 s,
 * so once started it keeps ticking. With 3 children and the index at 1, the index runs 2, 3, 2, 1,
 * 2.
 */
package com.seldador.callshow.view;

import android.os.Handler;
import android.os.Message;

final class TitleSwitchHandler extends Handler {

	final ShowTitleView title;

	TitleSwitchHandler(ShowTitleView showTitleView) {
		super();
		this.title = showTitleView;
	}

	@Override
	public final void handleMessage(Message msg) {
		final int childCount = title.getChildCount();
		if (childCount > 1) {
			// at either end, turn around and switch back through the titles.
			if (title.directionPending) {
				// Decided from currentIndex, which sits at 1 or childCount when the turn was
				// flagged: forward from 1, back from childCount.
				if (title.currentIndex < childCount) {
					title.forward = true;
				} else {
					title.forward = false;
				}
				title.directionPending = false;
			}
			// In combined mode both directions use the same left-to-right animation followed by
			// clearForward.
			if (title.combinedSwitch) {
				if (title.forward) {
					title.currentIndex += 1;
					if (title.currentIndex == childCount) {
						title.directionPending = true;
					}
				} else {
					title.currentIndex -= 1;
					if (title.currentIndex == 1) {
						title.directionPending = true;
					}
				}
				ShowTitleView.showPreviousLeftToRight(title);
				ShowTitleView.clearForward(title);
			} else {
				if (title.forward) {
					title.currentIndex += 1;
					ShowTitleView.showNextRightToLeft(title);
					if (title.currentIndex == childCount) {
						title.directionPending = true;
					}
				} else {
					title.currentIndex -= 1;
					ShowTitleView.showPreviousRightToLeft(title);
					if (title.currentIndex == 1) {
						title.directionPending = true;
					}
				}
			}
		}
		// The 3.5 s loop is rescheduled even with fewer than two children, where no switch
		// happens.
		title.flipHandler.removeCallbacksAndMessages(null);
		sendEmptyMessageDelayed(0, 3500);
	}

}
