/*
 * Moves MoveTextView's text one scrollStep per message 0 in the current direction, and at either
 * end (past scrollRange + 0.5 or below -0.5) turns around and calls startPausing. It does not post
 * the next message itself.
 */
package com.seldador.callshow.view;

import android.os.Handler;
import android.os.Message;

final class MarqueeHandler extends Handler {

	final MoveTextView view;

	MarqueeHandler(MoveTextView moveTextView) {
		super();
		this.view = moveTextView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			if (view.scrollingForward) {
				view.scrollOffset += view.scrollStep;
			} else {
				view.scrollOffset -= view.scrollStep;
			}
			view.scrollTo((int) view.scrollOffset, 0);
			if (view.scrollOffset >= 0.5 + view.scrollRange) {
				view.scrollingForward = false;
				MoveTextView.startPausing(view);
			}
			if (view.scrollOffset <= -0.5) {
				view.scrollingForward = true;
				MoveTextView.startPausing(view);
			}
			break;
		}
		}
	}
}
