/*
 * Applies a finished page load to a BaseActivity on the main thread. A message with what 0 carries
 * the page as an ArrayList. The page replaces the list during a refresh and is appended on
 * load-more. A null or empty page ends the pull gesture and shows a network error toast, and the
 * loading dialog closes in both cases.
 */
package com.seldador.callshow;

import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.net.ToastUtil;

import java.util.ArrayList;

final class BaseActivityHandler extends Handler {
	final BaseActivity activity;

	BaseActivityHandler(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			BaseActivity.stopLoading(this.activity);
			ArrayList result = (ArrayList) message.obj;
			if ((result != null) && (result.size() > 0)) {
				// a page shorter than 10 items means there is nothing more to load
				if (result.size() < 10) {
					this.activity.pullDownView.setHasMore(false);
				} else {
					this.activity.pullDownView.setHasMore(true);
				}
				// On refresh the old items are dropped and the page offset reset before the new
				// page is appended below.
				if (this.activity.refreshing) {
					this.activity.items.clear();
					BaseActivity.resetPageOffset(this.activity);
					this.activity.pullDownView.finishRefresh();
				} else {
					this.activity.pullDownView.finishLoadMore();
				}
				this.activity.items.addAll(result);
				this.activity.imageListView.setItems(this.activity.items);
			} else {
				if (this.activity.refreshing) {
					BaseActivity.resetPageOffset(this.activity);
					this.activity.pullDownView.finishRefresh();
				} else {
					// the page that failed is asked for again on the next pull-up
					BaseActivity.previousPage(this.activity);
					this.activity.pullDownView.finishLoadMore();
				}
				ToastUtil.showToast(this.activity, R.string.network_connecting_error);
			}
			if (this.activity.loadingDialog.isShowing()) {
				this.activity.loadingDialog.cancel();
			}
		}
	}
}
