package com.seldador.callshow.view;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the stored down event into a synthetic event for the view.
 */
final class LongPressDispatchRunnable implements Runnable {

	final SimplePullDownView pullDown;

	LongPressDispatchRunnable(SimplePullDownView simplePullDownView) {
		this.pullDown = simplePullDownView;
	}

	@Override
	public final void run() {
		pullDown.performListLongPress();
		// a cancel event timed as if the long-press timeout had passed since the down event.
		MotionEvent cancel = MotionEvent.obtain(pullDown.downEvent.getDownTime(), pullDown.downEvent.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, pullDown.downEvent.getX(), pullDown.downEvent.getY(), pullDown.downEvent.getMetaState());
		pullDown.dispatchToList(cancel);
	}

}
