/*
 * Turns phone-state and outgoing-call broadcasts into calls on SystemBootService's static overlay
 * methods. It first checks whether SystemBootService is running. If not, it starts the service and
 * drops the broadcast, because the overlay views are built in the service's onCreate. An
 * outgoing-call broadcast records the dialed number and shows the call overlay. Other broadcasts
 * are handled by the current call state. The static ringing flag survives between receiver
 * instances and tells an answered incoming call apart from an outgoing one when the phone goes
 * off-hook.
 */
package com.seldador.callshow.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.seldador.callshow.core.TelephonyHelper;
import com.seldador.callshow.service.SystemBootService;

import java.util.List;

public class PhoneStateBroadCastReceiver extends BroadcastReceiver {
	/** 来电号码 */
	private static String incomingNumberKey = "incoming_number";

	/** 保存当前的Action动作名称 */
	private String action;

	/** 电话管理器 */
	private TelephonyManager telephonyManager;

	/** 代表此处电话处于响铃状态 */
	private static boolean ringing = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Services are matched by a literal class-name string. If SystemBootService is renamed or
		// moved, the check never matches and every broadcast only starts the service.
		List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		boolean isStart = false;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).service.getClassName().equals("com.seldador.callshow.service.SystemBootService")) {
					isStart = true;
					break;
				}
			}
		}
		if (!isStart) {
			Intent i = new Intent(context, SystemBootService.class);
			context.startService(i);
			return;
		}
		if (null == telephonyManager) {
			telephonyManager = TelephonyHelper.getTelephonyManager(context);
		}
		action = intent.getAction();
		try {
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) { // 拨打出去
				SystemBootService.callingPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				SystemBootService.showCalling();
				// Cleared so that a following off-hook state is treated as part of this outgoing
				// call.
				ringing = false;
			} else {
				switch (telephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING: // 来电
					// "incoming_number" is the same key as TelephonyManager.EXTRA_INCOMING_NUMBER.
					SystemBootService.incomingPhoneNumber = intent.getStringExtra(incomingNumberKey);
					SystemBootService.showIncoming();
					ringing = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: // 接听(拨打出去)
					// Off-hook with no ring before it and no dialed number yet shows the outgoing
					// overlay from the phone-number extra. If the outgoing-call branch already set
					// a number, nothing is shown again. A null callingPhoneNumber makes trim
					// throw, and the catch below then starts the service.
					if (!ringing && SystemBootService.callingPhoneNumber.trim().length() <= 0) {
						SystemBootService.callingPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
						SystemBootService.showCalling();
					} else if (ringing) {
						SystemBootService.showAnswered();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE: // 无任何状态时
					// Back to idle: the overlays are scheduled to reset and the ringing flag is
					// cleared for the next call.
					SystemBootService.markCallEnded();
					ringing = false;
					break;
				}
			}
		} catch (Exception e) {
			// Any exception only starts the service again; if it is already running, this just
			// delivers another start command.
			Intent i = new Intent(context, SystemBootService.class);
			context.startService(i);
		}
	}
}
