/*
 * Process-wide holder of settings and server addresses. onCreate stores the resources and a
 * private SharedPreferences named setting in static fields, and reads the market value from
 * manifest meta-data. Other classes then use the static putSetting/getSetting helpers and the
 * lazily built URLs, so none of these may be called before onCreate has run. userId, ringState and
 * points are plain static state shared by the activities.
 */
package com.seldador.callshow;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class PhoneApplication extends Application {
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * The favorites and item screens treat 0 as meaning no registered user.
	 */
	public static int userId;
	/**
	 * In ItemShowActivity, -1 lets menu actions run directly; any other value sends them to the
	 * VIP dialog.
	 */
	public static int ringState;
	private static Resources resources;
	private static String baseUrl = null;
	private static String serverUrl = null;
	private static String apiUrl = null;
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	public static int pageSize = 10;
	public static int pageCount = 10;
	public static String appName = "";
	public static String marketName = "";
	public static int points = 0;

	/**
	 * Only Integer, Boolean and String values are stored; any other type, or null, writes nothing
	 * but still commits.
	 */
	public static void putSetting(String key, Object value) {
		if (value instanceof Integer) {
			prefsEditor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			prefsEditor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			prefsEditor.putString(key, (String) value);
		}
		// commit writes synchronously and returns success, which is ignored here.
		prefsEditor.commit();
	}

	/**
	 * Missing keys give 0, false or null.
	 */
	public static Object getSetting(String key, SharedPrefType type) {
		Object value = null;
		switch (type) {
		case SP_TYPE_INT:
			// Wrapped so the caller must cast the Object back according to the type it asked for.
			value = Integer.valueOf(prefs.getInt(key, 0));
			break;
		case SP_TYPE_BOO:
			value = Boolean.valueOf(prefs.getBoolean(key, false));
			break;
		case SP_TYPE_STR:
			value = prefs.getString(key, null);
			break;
		}
		return value;
	}
	
	/**
	 * Built from string resources once, then cached; unlike the other two URLs it has no port or
	 * path.
	 */
	public static final String getServerUrl() {
		if (serverUrl == null) {
			StringBuilder sb = new StringBuilder("http://");
			sb.append(resources.getString(R.string.num_0)).append(".");
			sb.append(resources.getString(R.string.num_8)).append(".");
			sb.append(resources.getString(R.string.num_2)).append(".");
			sb.append(resources.getString(R.string.num_11));
			serverUrl = sb.toString();
		}
		return serverUrl;
	}
	
	/**
	 * Follows the same pattern as getBaseUrl except that the third part comes from num_24 instead
	 * of num_2.
	 */
	public static final String getApiUrl() {
		if (apiUrl == null) {
			StringBuilder sb = new StringBuilder("http://");
			sb.append(resources.getString(R.string.num_0)).append(".");
			sb.append(resources.getString(R.string.num_8)).append(".");
			sb.append(resources.getString(R.string.num_24)).append(".");
			sb.append(resources.getString(R.string.num_11)).append(":");
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4)).append("/");
			sb.append(resources.getString(R.string.url_5));
			apiUrl = sb.toString();
		}
		return apiUrl;
	}

	public static final String getBaseUrl() {
		if (baseUrl == null) {
			StringBuilder sb = new StringBuilder("http://");
			sb.append(resources.getString(R.string.num_0)).append(".");
			sb.append(resources.getString(R.string.num_8)).append(".");
			sb.append(resources.getString(R.string.num_2)).append(".");
			sb.append(resources.getString(R.string.num_11)).append(":");
			// The port is four resource strings joined with nothing between them.
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4));
			sb.append(resources.getString(R.string.num_4)).append("/");
			sb.append(resources.getString(R.string.url_5));
			baseUrl = sb.toString();
		}
		return baseUrl;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		resources = getResources();
		// MODE_PRIVATE limits the preferences file to this app; the single editor is shared by
		// every putSetting call.
		prefs = getSharedPreferences("setting", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// Reads the "market" meta-data entry; if the package lookup throws, the error is only
			// logged and both marketName and appName stay empty.
			marketName = info.metaData.getString("market");
			appName = resources.getString(R.string.app_name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
