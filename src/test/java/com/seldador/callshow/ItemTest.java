/*
 * Drives the image screen, ItemShowActivity, under CallShowRunner with native graphics, against
 * the backend that Phone sets up for each test, with SystemBootService created before any screen
 * opens. open() builds the screen's intent from the backend's own image list, so its extras match
 * what a list screen would pass for that id. The tests follow a GIF opened from the home screen as
 * it downloads and loops, a still image saved and reused on a later run, failed downloads, the
 * menu and back keys, choosing a call show through login and then VIP, and adding and deleting a
 * favorite.
 */
package com.seldador.callshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.service.SystemBootService;

import java.io.File;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(CallShowRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp(null);
		// running since the app's start
		Robolectric.buildService(SystemBootService.class).create();
	}

	/** The image screen as a list opens it for the item with this id. */
	private ItemShowActivity open(int id, boolean deleteMode) {
		// Type by id: 1 to 4 ask for type 0, 5 to 10 type 1, above that type 2, so id 6 asks for
		// "1"; the first page of 20 is taken from a BackendServer over the stub catalogue.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", id <= 4 ? "0" : id <= 10 ? "1" : "2");
		params.put("page", "0");
		params.put("pageCount", "20");
		String list = new BackendServer(new File("stubs/server/catalogue"), null).answer("getImages.do", params);
		Intent intent = new Intent(app, ItemShowActivity.class);
		try {
			JSONArray items = new JSONArray(list);
			// Each listed item with the id sets the URL and name extras; when none matches only
			// file_id and delete_file are set.
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getInt("id") == id) {
					intent.putExtra("download_url", items.getJSONObject(i).getString("thumbURL"));
					intent.putExtra("file_name", items.getJSONObject(i).getString("imageName"));
				}
			}
		} catch (JSONException e) {
			// A list that is not a JSON array fails the test.
			throw new AssertionError(e);
		}
		intent.putExtra("file_id", id);
		intent.putExtra("delete_file", deleteMode);
		// setup() runs the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(ItemShowActivity.class, intent).setup().get();
	}

	/**
	 * Draws the view into a fresh bitmap and samples the pixel at (4, 4); the GIF test compares
	 * these samples over time.
	 */
	private static int pixel(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}

	/** A user who opened VIP earlier. */
	private static void becomeVip() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", Phone.NUMBER);
		// Registers the test number through addUserFirstStep and keeps the id it returns, then
		// opens VIP for that id on the backend.
		PhoneApplication.userId = new JSONObject(Phone.backend().answer("addUserFirstStep.do", params)).getInt("userid");
		params.put("userid", "" + PhoneApplication.userId);
		Phone.backend().answer("openVip.do", params);
		// -1 is the ringState that the VIP path in choosingACallShowAsksForLoginThenVip ends with.
		PhoneApplication.ringState = -1;
	}

	@After
	public void tearDown() {
		// Stops the backend that Phone started for this test.
		Phone.stopBackend();
	}

	@Test
	public void aGifFromTheHomeScreenIsDownloadedAndPlays() throws Exception {
		PhoneShowActivity home = (PhoneShowActivity) Phone.launch(app).get();
		assertTrue(Phone.waitFor(() -> home.initialized));
		// The first home preview is a GIF; Phone.next gets the item screen that home started.
		home.findViewById(R.drawable.home_image_0).performClick();
		ItemShowActivity item = Phone.next(home, ItemShowActivity.class).get();
		assertTrue(Phone.waitFor(() -> item.loaded));
		assertTrue(item.isGif);
		// The downloaded file is kept under fileBaseName, and FileUtil can open it again.
		assertEquals("namic01dynami.g", ItemShowActivity.fileBaseName);
		assertNotNull(FileUtil.openImageStream("namic01dynami.g"));
		// A nonzero first sample, then a different one and then the first again, shows that the
		// frames move on and loop back.
		int first = pixel(item.gifView);
		assertNotEquals(0, first);
		assertTrue(Phone.waitFor(() -> pixel(item.gifView) != first));
		assertTrue(Phone.waitFor(() -> pixel(item.gifView) == first));
	}

	@Test
	public void aStillImageIsShownAndKeptForTheNextTime() throws Exception {
		// Item 6 is a still image shown in imageView, with a nonzero pixel at (4, 4).
		ItemShowActivity item = open(6, false);
		assertTrue(Phone.waitFor(() -> item.loaded));
		assertFalse(item.isGif);
		assertEquals("static02stati.p", ItemShowActivity.fileBaseName);
		assertNotEquals(0, ((BitmapDrawable) item.imageView.getDrawable()).getBitmap().getPixel(4, 4));

		// With a new backend, item 6 is loaded right after setup without waiting, so it came from
		// the saved file.
		Phone.stopBackend();
		Phone.setUp(null);
		ItemShowActivity again = open(6, false);
		assertTrue(again.loaded);
		// With no backend, item 7 was never saved, so the download error toast shows and the
		// screen stays unloaded.
		Phone.stopBackend();
		ItemShowActivity missing = open(7, false);
		assertTrue(Phone.waitFor(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(missing.loaded);
		// An intent carrying only a short download URL still sets fileBaseName, but nothing loads.
		Intent shortUrl = new Intent(app, ItemShowActivity.class).putExtra("download_url", "/u/7.png");
		ItemShowActivity odd = Robolectric.buildActivity(ItemShowActivity.class, shortUrl).setup().get();
		assertEquals("u.p", ItemShowActivity.fileBaseName);
		assertFalse(odd.loaded);
	}

	@Test
	public void theMenuKeyWaitsForTheImageAndBackClosesTheScreen() throws Exception {
		ItemShowActivity item = open(1, false);
		assertTrue(Phone.waitFor(() -> item.loaded));
		// After the menu key, choosing index 3 leaves the screen open; back then finishes it.
		item.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		item.onIndexChanged(3);
		assertFalse(item.isFinishing());
		item.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(item.isFinishing());
	}

	@Test
	public void choosingACallShowAsksForLoginThenVip() throws Exception {
		ItemShowActivity item = open(2, false);
		assertTrue(Phone.waitFor(() -> item.loaded));
		// Without a user, each of the three choices asks for login first.
		for (int pick : new int[] { 0, 1, 2 }) {
			item.onIndexChanged(pick);
			assertTrue(item.loginDialog.isShowing());
			item.loginDialog.dismiss();
		}
		item.loginDialog.show();
		// Registering from that dialog sets a user id and leaves ringState 0, not the -1 of a VIP.
		item.loginDialog.findViewById(R.id.id_login_button).performClick();
		assertTrue(Phone.waitFor(() -> PhoneApplication.userId != 0));
		assertEquals(0, PhoneApplication.ringState);

		// With 0 points the VIP dialog shows the count and the 5-point price, and its open button
		// is disabled.
		item.onIndexChanged(0);
		assertTrue(item.vipDialog.isShowing());
		assertEquals("Your points: 0 points. Opening VIP takes 5 points.",
				((TextView) item.vipDialog.findViewById(R.id.id_gold_info_text)).getText().toString());
		assertFalse(item.vipDialog.findViewById(R.id.id_open_vip).isEnabled());
		// Asking for points closes the dialog and opens the offers wall; no incoming show has been
		// saved.
		item.vipDialog.findViewById(R.id.id_get_gold).performClick();
		assertFalse(item.vipDialog.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Offers wall"));
		assertNull(PhoneApplication.getSetting("incoming", SharedPrefType.SP_TYPE_STR));

		// points that the offers wall would have paid
		PhoneApplication.points = 5;
		// At 5 points open is enabled; opening sets ringState to -1 and stores -1 under
		// user_identity.
		item.onIndexChanged(2);
		assertTrue(item.vipDialog.findViewById(R.id.id_open_vip).isEnabled());
		item.vipDialog.findViewById(R.id.id_open_vip).performClick();
		assertTrue(Phone.waitFor(() -> PhoneApplication.ringState == -1));
		assertEquals(-1, PhoneApplication.getSetting("user_identity", SharedPrefType.SP_TYPE_INT));

		// As VIP, index 0 saves the image as the incoming show and index 2 as the calling show,
		// then a success toast shows.
		item.onIndexChanged(0);
		assertEquals("ique02boutiqu.p", PhoneApplication.getSetting("incoming", SharedPrefType.SP_TYPE_STR));
		item.onIndexChanged(2);
		assertEquals("ique02boutiqu.p", PhoneApplication.getSetting("calling", SharedPrefType.SP_TYPE_STR));
		assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoritesAreAddedThenDeletedInDeleteMode() throws Exception {
		// A VIP user's index 1 adds item 11 to favorites, and the backend then lists id 11 for
		// that user.
		becomeVip();
		ItemShowActivity item = open(11, false);
		item.onIndexChanged(1);
		assertTrue(Phone.waitFor(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast())));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + PhoneApplication.userId);
		assertTrue(Phone.backend().answer("getFavoritesByUserId.do", params).contains("\"id\":11"));
		// Adding the same item again fails, and the screen stays open.
		item.onIndexChanged(1);
		assertTrue(Phone.waitFor(() -> app.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(item.isFinishing());

		// In delete mode index 1 removes the favorite, finishes with RESULT_OK and leaves the
		// user's list empty.
		ItemShowActivity deleting = open(11, true);
		deleting.onIndexChanged(1);
		assertTrue(Phone.waitFor(deleting::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(deleting).getResultCode());
		assertEquals("[]", Phone.backend().answer("getFavoritesByUserId.do", params));
	}
}
