/*
 * Drives the home screen under CallShowRunner, each test starting from Phone.setUp, which returns
 * the application and serves the backend that tearDown stops again. home() launches the screen and
 * waits for both the status answer and the screen's own initialization, so the steps after it find
 * the tiles, dialogs and counts in place. The tests follow the launcher path, first registration
 * and its reuse on the next start, the dialog shown without a network, an offered update's
 * download and install, the exit dialog and menu, taps on tiles and previews, settings kept by
 * type, and the parsing of the status answer.
 */
package com.seldador.callshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.service.SystemBootService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(CallShowRunner.class)
public class HomeTest {
	/**
	 * Holds the APK that anUpdateIsDownloadedAndInstalled offers; JUnit removes the folder after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set in setUp, and set again by the update test when it calls Phone.setUp with its own file.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Null offers no update file; the update test passes a file instead.
		app = Phone.setUp(null);
	}

	/**
	 * Launches the home screen and returns it once ready, failing the test when either condition
	 * never comes true.
	 */
	private PhoneShowActivity home() throws Exception {
		PhoneShowActivity activity = (PhoneShowActivity) Phone.launch(app).get();
		// The status answer arrives apart from initialization, so both are awaited before any test
		// looks at dialogs or counts.
		assertTrue(Phone.waitFor(() -> activity.statusResponse != null && activity.initialized));
		return activity;
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, so the view sees a plain tap through
	 * its own touch handling instead of performClick.
	 */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@After
	public void tearDown() {
		// Stops the backend that Phone started for this test.
		Phone.stopBackend();
	}

	@Test
	public void startShowsLoadingThenHomeWithFlipperTilesAndLogin() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PhoneShowActivity.class.getName(), launch.getComponent().getClassName());
		PhoneShowActivity activity = Robolectric.buildActivity(PhoneShowActivity.class, launch).setup().get();
		assertEquals(SystemBootService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		assertTrue(Phone.waitFor(() -> activity.initialized));
		// The title bar holds four children, the first of them two, and the item area holds two
		// rows.
		assertEquals(4, activity.titleView.getChildCount());
		assertEquals(2, ((ViewGroup) activity.titleView.getChildAt(0)).getChildCount());
		assertEquals(2, activity.itemLayout.getChildCount());
		// No user is registered yet, so the login dialog is up as soon as the screen has
		// initialized.
		assertTrue(activity.loginDialog.isShowing());
		assertTrue(Phone.waitFor(() -> activity.statusResponse != null));
		// The dynamic count here is the one the backend's status answer gives.
		assertEquals(12, activity.counts.get("dynamic"));
	}

	@Test
	public void registrationSavesTheUserForTheNextStart() throws Exception {
		PhoneShowActivity activity = home();
		// Clicking login registers a user; once the id is set the dialog is gone and the finish
		// toast was shown.
		activity.loginDialog.findViewById(R.id.id_login_button).performClick();
		assertTrue(Phone.waitFor(() -> PhoneApplication.userId != 0));
		assertFalse(activity.loginDialog.isShowing());
		assertEquals(app.getString(R.string.registr_finish), ShadowToast.getTextOfLatestToast());
		int userId = PhoneApplication.userId;
		// Clearing the id in memory and launching again checks that the id comes back from storage
		// and that the login dialog is then never created, not merely hidden.
		PhoneApplication.userId = 0;
		PhoneShowActivity again = home();
		assertEquals(userId, PhoneApplication.userId);
		assertNull(again.loginDialog);
	}

	@Test
	public void withoutNetworkTheTipsDialogWaitsForIt() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network the screen treats the phone as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		ActivityController<? extends android.app.Activity> controller = Phone.launch(app);
		PhoneShowActivity activity = (PhoneShowActivity) controller.get();
		// The network dialog is up right after launch, with no waiting.
		assertTrue(activity.networkDialog.isShowing());
		activity.networkDialog.findViewById(R.id.id_network_setting).performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		// Two seconds later the screen has initialized but has fetched no status, since it had no
		// network.
		Phone.pass(2000);
		assertTrue(activity.initialized);
		assertNull(activity.statusResponse);

		// Restoring the network and pausing then resuming makes the screen check again: the
		// network dialog closes, login shows and the status arrives.
		shadowOf(manager).setActiveNetworkInfo(network);
		controller.pause().resume();
		assertFalse(activity.networkDialog.isShowing());
		assertTrue(activity.loginDialog.isShowing());
		assertTrue(Phone.waitFor(() -> activity.statusResponse != null));
		// The exit button of the hidden network dialog still finishes the activity.
		activity.networkDialog.findViewById(R.id.id_network_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUpdateIsDownloadedAndInstalled() throws Exception {
		// A 5000-byte file becomes the update the backend offers once Phone.setUp is called again
		// with it.
		File apk = folder.newFile("offered.apk");
		Files.write(apk.toPath(), new byte[5000]);
		app = Phone.setUp(apk);
		PhoneShowActivity activity = home();
		assertTrue(activity.downloadDialog.isShowing());
		// Cancelling hides the dialog; flipping the left-top tile brings it back, and no other
		// screen is started.
		activity.downloadDialog.cancel();
		activity.onFlip(activity.findViewById(R.drawable.left_top));
		assertTrue(activity.downloadDialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Downloading enables the update button when done; the progress of 5000 equals the file's
		// byte count, and the copy is written as update.apk under FileUtil.apkDir.
		activity.downloadDialogButton.performClick();
		assertTrue(Phone.waitFor(() -> activity.updateButton.isEnabled()));
		assertEquals(app.getString(R.string.download_finish), activity.downloadProgressText.getText().toString());
		assertEquals(5000, activity.downloadProgressBar.getProgress());
		assertEquals(5000, new File(FileUtil.apkDir + "update.apk").length());
		// Installing starts an intent with the package-archive type and a file URI of that copy;
		// exit then finishes the screen.
		activity.updateButton.performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + FileUtil.apkDir + "update.apk", install.getDataString());
		activity.exitButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeExitingAndTheMenuOpensTheOffersWall() throws Exception {
		PhoneShowActivity activity = home();
		// Back opens an exit dialog instead of finishing; cancel closes it and the screen stays.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exit_info),
				((TextView) activity.exitDialog.findViewById(R.id.id_dialog_info)).getText().toString());
		activity.exitDialog.findViewById(R.id.id_dialog_cancel).performClick();
		assertFalse(activity.exitDialog.isShowing());
		assertFalse(activity.isFinishing());
		// Menu item 1 opens the offers wall, which the test sees as a toast starting with "Offers
		// wall".
		shadowOf(activity).clickMenuItem(1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Offers wall"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After a second back, OK in the exit dialog finishes the screen.
		activity.exitDialog.findViewById(R.id.id_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tilesAndPreviewsOpenTheirScreens() throws Exception {
		PhoneShowActivity activity = home();
		// The tiles' view ids are their drawable ids, and each tile pairs with the screen at the
		// same index in screens.
		int[] tiles = { R.drawable.top, R.drawable.left_top, R.drawable.left_bottom, R.drawable.right };
		Class<?>[] screens = { FavoritesActivity.class, DynamicActivity.class, StaticActivity.class,
				BoutiqueActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			View tile = activity.findViewById(tiles[i]);
			// the tile's whole picture is on the screen
			Rect shown = new Rect();
			// The visible rectangle must be as tall as the picture's intrinsic height, so no part
			// of the tile is clipped off the screen.
			assertTrue(tile.getGlobalVisibleRect(shown));
			assertEquals(((ImageView) tile).getDrawable().getIntrinsicHeight(), shown.height());
			tile.draw(new Canvas(Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888)));
			// A tap at the tile's centre must start that tile's screen.
			tap(tile, tile.getWidth() / 2f, tile.getHeight() / 2f);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		View tile = activity.findViewById(R.drawable.right);
		// A tap near the right tile's top-left corner, at (2, 2), must start nothing, unlike the
		// tap at its centre.
		tap(tile, 2, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A preview click passes the item's name, download path and id as extras; this preview is
		// item 6, "Static 02".
		activity.findViewById(R.drawable.home_image_5).performClick();
		Intent item = shadowOf(activity).getNextStartedActivity();
		assertEquals("Static 02", item.getStringExtra("file_name"));
		assertEquals("/upload/static/02_static.png", item.getStringExtra("download_url"));
		assertEquals(6, item.getIntExtra("file_id", 0));
	}

	@Test
	public void settingsAreKeptByType() {
		PhoneApplication.putSetting("count", 7);
		PhoneApplication.putSetting("flag", true);
		PhoneApplication.putSetting("name", "x.g");
		PhoneApplication.putSetting("long", 5L);
		assertEquals(7, PhoneApplication.getSetting("count", SharedPrefType.SP_TYPE_INT));
		assertEquals(true, PhoneApplication.getSetting("flag", SharedPrefType.SP_TYPE_BOO));
		assertEquals("x.g", PhoneApplication.getSetting("name", SharedPrefType.SP_TYPE_STR));
		// A long stored under "long" reads back as 0, not 5, when asked for as an int, so the type
		// asked for must match the one put.
		assertEquals(0, PhoneApplication.getSetting("long", SharedPrefType.SP_TYPE_INT));
		// Missing keys give false for booleans and null for strings.
		assertEquals(false, PhoneApplication.getSetting("missing", SharedPrefType.SP_TYPE_BOO));
		assertNull(PhoneApplication.getSetting("missing", SharedPrefType.SP_TYPE_STR));
	}

	@Test
	public void theStatusAnswerGivesCountsByTypeAndAnUpdateOnlyWhenOpen() throws Exception {
		// An open status with a uid, an APK path and counts by image type.
		com.seldador.callshow.core.StatusResponse open = new com.seldador.callshow.core.StatusResponse(new JSONObject(
				"{\"uid\":3,\"status\":\"open\",\"apkurl\":\"/a.apk\",\"data\":[{\"imagetype\":\"static\",\"count\":6},{\"imagetype\":\"dynamic\"}]}"));
		assertEquals(3, (int) open.getUid());
		assertEquals("/a.apk", open.getApkUrl());
		assertEquals(6, open.getData().get("static"));
		// A type listed without a count maps to 0.
		assertEquals(0, open.getData().get("dynamic"));
		// A closed status with a null apkurl gives uid 0, no APK path and no counts map at all.
		com.seldador.callshow.core.StatusResponse closed = new com.seldador.callshow.core.StatusResponse(
				new JSONObject("{\"status\":\"close\",\"apkurl\":null}"));
		assertEquals(0, (int) closed.getUid());
		assertNull(closed.getApkUrl());
		assertNull(closed.getData());
	}
}
