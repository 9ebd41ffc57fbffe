/*
 * Helpers for talking to the app's server: choosing a user identifier from the telephony helper,
 * formatting a call duration as text, and firing requests in the background. Both request methods
 * build the same shape of map, a "url" entry plus a nested "params" map of strings. They pass it
 * to a MapTask tied to the caller's Handler and a message code. requestAddUser relies on
 * getPhoneNumber and sends nothing when it returns null.
 */
package com.seldador.callshow.net;

import android.os.Handler;

import com.seldador.callshow.PhoneApplication;
import com.seldador.callshow.core.MapTask;
import com.seldador.callshow.core.TelephonyHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 与访问网络服务器相关的方法
 * 
 */
public final class ApiUtils {

	/**
	 * 获取用户的唯一标识，尝试按照顺序获取
	 */
	public static String getPhoneNumber() {
		// Sources are tried in a fixed order: line number, then device id, then SIM serial. A null
		// or whitespace-only value falls through to the next, and null is returned only when all
		// three are blank.
		String number = TelephonyHelper.getLine1Number();
		if (null != number && number.trim().length() != 0) return number;
		number = TelephonyHelper.getDeviceId();
		if (null != number && number.trim().length() != 0) return number;
		number = TelephonyHelper.getSimSerialNumber();
		if (null != number && number.trim().length() != 0) return number;
		return null;
	}

	/**
	 * 将秒数转化为时:分:秒格式
	 * @param duration 秒数
	 */
	public static String formatDuration(int duration) {
		// A negative count is formatted by its size, so -75 prints the same as 75.
		duration = Math.abs(duration);
		// Example: 3725 gives second 5; 62 minutes remain, giving minute 2 and hour 1, so the
		// result is "01:02:05". Hours are not wrapped, so 360000 seconds prints "100:00:00".
		int second = duration % 60;
		duration /= 60;
		int minute = duration % 60;
		duration /= 60;
		int hour = duration;
		return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
	}

	/**
	 * Pads only values below 10 with a leading zero; larger values are printed as they are.
	 */
	private static String twoDigits(int x) {
		return x < 10 ? "0" + x : x + "";
	}

	/**
	 * 将用户名添加到服务器，无法获取用户标识时不发起请求
	 * 
	 * @param handler
	 * @param what
	 */
	public static void requestAddUser(Handler handler, int what) {
		final String phoneNumber = ApiUtils.getPhoneNumber();
		if (null != phoneNumber) {
			MapTask mapTask = new MapTask(handler, what);
			StringBuilder url = new StringBuilder(PhoneApplication.getApiUrl() + "/addUserFirstStep.do");
			Map<String, Object> requestParams = new HashMap<String, Object>();
			Map<String, String> innerMap = new HashMap<String, String>();
			requestParams.put("url", url.toString());
			innerMap.put("name", phoneNumber);
			innerMap.put("passwd", "1234567");
			requestParams.put("params", innerMap);
			mapTask.execute(new Map[] { requestParams });
		}
	}
	
	/**
	 * 更新用户收藏记录
	 * 
	 * @param isDelete 为true时删除收藏，否则添加收藏
	 * @param itemId 图片ID
	 */
	public static void updateFavorite(Handler handler, boolean isDelete, int itemId) {
		// The message code is fixed at 2 here, while requestAddUser takes it from its caller.
		MapTask task = new MapTask(handler, 2);
		StringBuilder url = new StringBuilder(PhoneApplication.getApiUrl());
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> innerMap = new HashMap<String, String>();
		innerMap.put("userId", PhoneApplication.userId + "");
		innerMap.put("imageId", itemId + "");
		// Both endpoints receive the same userId and imageId parameters; only the path appended to
		// the API URL differs.
		if (isDelete) {
			url.append("/deleteFavorites.do");
		} else {
			url.append("/addFavorites.do");
		}
		params.put("url", url.toString());
		params.put("params", innerMap);
		task.execute(new Map[] { params });
	}
}
