/*
 * Handles two kinds of result for FavoritesActivity on the main thread; other what values are
 * ignored. With what 0 a favorites list replaces the shown list and ends pull-to-refresh. With
 * what 1 a registration map arrives, and its "userid" entry is stored in PhoneApplication.userId
 * and in settings.
 */
package com.seldador.callshow;

import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.net.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

final class FavoritesHandler extends Handler {
	final FavoritesActivity activity;

	FavoritesHandler(FavoritesActivity favoritesActivity) {
		this.activity = favoritesActivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if ((this.activity.loadingDialog != null)
					&& (this.activity.loadingDialog.isShowing())) {
				this.activity.loadingDialog.cancel();
			}
			this.activity.favorites.clear();
			// The field is replaced by the message's list rather than filled from it, so a null
			// list still reaches setItems below.
			this.activity.favorites = ((ArrayList) message.obj);
			if ((this.activity.favorites == null)
					|| (this.activity.favorites.size() == 0)) {
				ToastUtil.showToast(this.activity, R.string.no_favorites);
			}
			this.activity.listView.setItems(this.activity.favorites);
			this.activity.pullDownView.finishRefresh();
			return;
		case 1:
			if (this.activity.loginDialog.isShowing()) {
				this.activity.loginDialog.cancel();
			}
			Map result = (Map) message.obj;
			if (result != null) {
				if (result.containsKey("userid")) {
					PhoneApplication.userId = (Integer) result.get("userid");
					ToastUtil.showToast(this.activity, R.string.registr_finish);
					PhoneApplication.putSetting("userid", Integer
							.valueOf(PhoneApplication.userId));
					return;
				}
				ToastUtil.showToast(this.activity, R.string.fail);
				return;
			}
			ToastUtil.showToast(this.activity, R.string.fail);
		}
	}
}
