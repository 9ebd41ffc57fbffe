package com.seldador.callshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldador.callshow.R;

/**
 * Holds the list of its layout under a hidden header. Pulled down past the header and let go, it
 * refreshes until finishRefresh; at the end of the list it loads more until finishLoadMore.
 * States: 0 idle, 1 pulled less than the header, 2 pulled past it, 3 refreshing.
 */
public class SimplePullDownView extends LinearLayout {
	private static final int HEADER_HEIGHT = 60;

	ListView listView;
	MotionEvent downEvent;
	int state = 0;
	boolean autoLoadMore = true;
	boolean reachedBottom = false;
	boolean hasMore = true;
	final Runnable longPressRunnable = new LongPressDispatchRunnable(this);
	private final Runnable pendingCheck = new PendingLongPressCheck(this);
	private final ScrollRunnable scroller = new ScrollRunnable(this);
	private OnPullDownStateListener listener;
	private TextView header;
	private TextView footer;
	private boolean pullUpEnabled = true;
	private boolean loadingMore = false;
	private boolean pulling = false;
	private boolean longPressed = false;
	private float lastY;

	public SimplePullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		header = new TextView(getContext());
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, HEADER_HEIGHT);
		params.topMargin = -HEADER_HEIGHT;
		addView(header, 0, params);
		footer = new TextView(getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setText(R.string.load_more);
		footer.setOnClickListener(new PullDownClickListener(this));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
		listView.setOnScrollListener(new PullDownScrollListener(this));
	}

	public final void setOnPullDownStateListener(OnPullDownStateListener listener) {
		this.listener = listener;
	}

	public final void setPullUpEnabled(boolean enabled) {
		pullUpEnabled = enabled;
		updateFooter();
	}

	public final void setHasMore(boolean more) {
		hasMore = more;
		updateFooter();
	}

	public final void finishRefresh() {
		state = 0;
		header.setText(R.string.pull_to_refresh);
		scroller.smoothScrollBy(-headerShown());
	}

	public final void finishLoadMore() {
		loadingMore = false;
		updateFooter();
	}

	/** Asks the listener for the next page, once at a time, while there is more. */
	final void loadMore() {
		if (pullUpEnabled && hasMore && !loadingMore && listener != null) {
			loadingMore = true;
			footer.setText(R.string.loading_more);
			listener.onPullUp();
		}
	}

	private void updateFooter() {
		footer.setText(R.string.load_more);
		footer.setVisibility(pullUpEnabled && hasMore ? VISIBLE : GONE);
	}

	/** How much of the header shows. */
	private int headerShown() {
		return ((LayoutParams) header.getLayoutParams()).topMargin + HEADER_HEIGHT;
	}

	/** Moves the header, and the list under it, down by offset (up when negative). */
	final void moveHeaderBy(int offset) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = Math.max(params.topMargin + offset, -HEADER_HEIGHT);
		header.setLayoutParams(params);
	}

	/** Called when the header has come to rest in state 2: the refresh begins. */
	final void startRefresh() {
		state = 3;
		header.setText(R.string.refreshing);
		if (listener != null) {
			listener.onPullDown();
		}
	}

	/** Gives the list a long press at the place of the down event. */
	final void performListLongPress() {
		longPressed = true;
		int position = listView.pointToPosition((int) downEvent.getX(), (int) downEvent.getY() - listView.getTop());
		if (position != ListView.INVALID_POSITION) {
			View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
			listView.getOnItemLongClickListener().onItemLongClick(listView, row, position,
					listView.getItemIdAtPosition(position));
		}
	}

	final boolean dispatchToList(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	private boolean listAtTop() {
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	private boolean listAtBottom() {
		int last = listView.getChildCount() - 1;
		return last < 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(last).getBottom() <= listView.getHeight());
	}

	private void removeLongPressChecks() {
		removeCallbacks(pendingCheck);
		removeCallbacks(longPressRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downEvent = MotionEvent.obtain(event);
			lastY = y;
			pulling = false;
			longPressed = false;
			postDelayed(pendingCheck, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (longPressed) {
				return true;
			}
			float dy = y - lastY;
			lastY = y;
			if (Math.abs(y - downEvent.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeLongPressChecks();
			}
			if (state != 3 && (pulling || (dy > 0 && listAtTop()))) {
				if (!pulling) {
					pulling = true;
					// the row under the finger is not tapped by a pull
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
				}
				moveHeaderBy((int) (dy / 2));
				state = headerShown() > HEADER_HEIGHT ? 2 : (headerShown() > 0 ? 1 : 0);
				header.setText(state == 2 ? R.string.release_to_refresh : R.string.pull_to_refresh);
				return true;
			}
			if (dy < 0 && y - downEvent.getY() < -HEADER_HEIGHT && listAtBottom()) {
				loadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeLongPressChecks();
			if (longPressed) {
				return true;
			}
			if (pulling) {
				pulling = false;
				// past the header it settles at the header's height and refreshes, else it hides
				scroller.smoothScrollBy(state == 2 ? HEADER_HEIGHT - headerShown() : -headerShown());
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
