/*
 * Applies three kinds of server reply to ItemShowActivity on the main thread, each passed as a Map
 * in message.obj. What 1 is a registration reply that stores the user id and identity state in
 * PhoneApplication and in settings. What 2 is a status reply that toasts success or failure and,
 * in delete mode, closes the screen with RESULT_OK. What 3 is a status reply that sets ringState
 * and closes the VIP dialog.
 */
package com.seldador.callshow;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.seldador.callshow.net.ToastUtil;
import com.waps.AppConnect;

import java.util.Map;

final class ItemShowHandler extends Handler {
	final ItemShowActivity activity;

	ItemShowHandler(ItemShowActivity itemShowActivity) {
		this.activity = itemShowActivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (this.activity.loginDialog.isShowing()) {
				this.activity.loginDialog.cancel();
			}
			Map loginResult = (Map) message.obj;
			if ((loginResult != null) && (loginResult.containsKey("userid"))) {
				PhoneApplication.userId = (Integer) loginResult.get("userid");
				if (loginResult.containsKey("gold")) {
					// A "gold" key whose value is null counts as state 0. A missing key keeps the
					// current ringState, which is still written to settings below.
					if (loginResult.get("gold") == null) {
						PhoneApplication.ringState = 0;
					} else {
						PhoneApplication.ringState = (Integer) loginResult
								.get("gold");
					}
				}
				PhoneApplication.putSetting("userid",
						Integer.valueOf(PhoneApplication.userId));
				PhoneApplication.putSetting("user_identity",
						Integer.valueOf(PhoneApplication.ringState));
				ToastUtil.showToast(this.activity, R.string.registr_finish);
			}
			break;
		case 2:
			Map statusResult = (Map) message.obj;
			if ((statusResult != null) && (statusResult.containsKey("status"))) {
				if (((Boolean) statusResult.get("status")).booleanValue()) {
					ToastUtil.showToast(this.activity, R.string.success);
					if (this.activity.deleteMode) {
						this.activity.setResult(Activity.RESULT_OK);
						this.activity.exitActivity();
					}
				} else {
					ToastUtil.showToast(this.activity, R.string.fail);
				}
			}
			if ((this.activity.loadingDialog != null)
					&& (this.activity.loadingDialog.isShowing())) {
				this.activity.loadingDialog.cancel();
			}
			break;
		case 3:
			Map vipResult = (Map) message.obj;
			if ((vipResult != null) && (vipResult.containsKey("status"))) {
				if (((Boolean) vipResult.get("status")).booleanValue()) {
					// State -1 is saved to settings and 5 points are spent with the activity as
					// callback; the failure branch sets 0 without saving it.
					PhoneApplication.ringState = -1;
					PhoneApplication.putSetting("user_identity",
							Integer.valueOf(PhoneApplication.ringState));
					AppConnect.getInstance(this.activity).spendPoints(5,
							this.activity);
					ToastUtil.showToast(this.activity, R.string.success);
				} else {
					PhoneApplication.ringState = 0;
					ToastUtil.showToast(this.activity, R.string.fail);
				}
				if ((this.activity.vipDialog != null)
						&& (this.activity.vipDialog.isShowing())) {
					this.activity.vipDialog.cancel();
				}
			}
			break;
		}
	}
}
