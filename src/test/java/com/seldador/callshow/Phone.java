package com.seldador.callshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.seldador.callshow.core.TelephonyHelper;
import com.seldador.callshow.service.SystemBootService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import server.BackendServer;

/** The host's part of a run: what a phone has, the backend stand-in, and the services it runs. */
public final class Phone {
	static final String NUMBER = "13800138000";
	private static BackendServer backend;

	/** Mounted storage, a SIM number and the backend stand-in, offering apk when not null. */
	public static Application setUp(File apk) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(NUMBER);
		// a phone without the hidden call control, and the helper built again from its services
		ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, false);
		for (String name : new String[] { "instance", "telephonyManager", "telephony" }) {
			Field field = TelephonyHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		PhoneApplication.userId = 0;
		PhoneApplication.ringState = 0;
		PhoneApplication.points = 0;
		// a backend of its own for each test, stopped after it: no users or favourites yet
		stopBackend();
		backend = new BackendServer(new File("stubs/server/catalogue"), apk);
		backend.start(8888, 80);
		return app;
	}

	/** The backend as the app reaches it, or after stopBackend none. */
	static BackendServer backend() {
		return backend;
	}

	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Starts the launcher activity as Android does, and the services that it starts. */
	static ActivityController<? extends Activity> launch(Application app) throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		runStartedServices(app);
		return controller;
	}

	static void runStartedServices(Application app) {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(SystemBootService.class, service).create().startCommand(0, 1);
		}
	}

	/** Lets the main thread run, and background work finish, until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/** Lets time pass on the main thread. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The activity that the given one started last, built and shown. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup();
	}
}
