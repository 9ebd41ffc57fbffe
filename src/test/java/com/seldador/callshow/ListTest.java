/*
 * Runs the app's list screens end to end under Robolectric. Each test resets the phone, starts a
 * new backend and launches the home activity, then flips a home tile and builds the activity that
 * the tile started. The tests scroll, pull down, click rows and press back, and use Phone.waitFor
 * to poll list fields until the background loads finish. Stopping the backend partway through a
 * test is how a failed load is produced. Favourites are added and removed by calling the backend's
 * endpoints directly, outside the app.
 */
package com.seldador.callshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldador.callshow.core.CallShowItem;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(CallShowRunner.class)
public class ListTest {
	private Application app;
	private PhoneShowActivity home;

	@Before
	public void setUp() throws Exception {
		// Passing null offers no apk; setUp also zeroes the static user id, so every test starts
		// logged out.
		app = Phone.setUp(null);
		home = (PhoneShowActivity) Phone.launch(app).get();
		// Every test flips a tile on the home screen, so it first waits until the home screen
		// reports initialized.
		assertTrue(Phone.waitFor(() -> home.initialized));
	}

	/**
	 * The tests pass R.drawable constants as the tile, and each is used as a view id on the home
	 * screen. onFlip must start the activity before Phone.next reads the next started intent and
	 * builds that activity to the resumed state.
	 */
	private <T extends Activity> ActivityController<T> open(int tile, Class<T> type) {
		home.onFlip(home.findViewById(tile));
		return Phone.next(home, type);
	}

	/** A finger pulled down the view by dy pixels and let go. */
	static void pull(View view, int dy) {
		// One down event, then a move every 20 px, then an up event at 100 + dy. For dy = 300 the
		// moves fall at y = 100, 120 … 380 and the up at 400; for dy = -200 they fall at 100 … -80
		// and the up at -100.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// dy must be a multiple of 20, or y steps past 100 + dy and the loop never ends; dy = 0
		// sends no moves.
		for (int y = 100; y != 100 + dy; y += Integer.signum(dy) * 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
		// Runs 500 ms of posted main-thread work, so whatever the release schedules has happened
		// before the caller asserts.
		Phone.pass(500);
	}

	private static String name(Object item) {
		// The activities' item lists hold plain objects, so each item is cast before its name is
		// read.
		return ((CallShowItem) item).getImageName();
	}

	@After
	public void tearDown() {
		// setUp also stops any backend left running before it starts a new one on the same ports.
		Phone.stopBackend();
	}

	@Test
	public void aCategoryPagesOnRefreshesAndSaysWhenItFails() throws Exception {
		// The left_top tile opens the dynamic category, whose first page holds 10 items.
		DynamicActivity list = open(R.drawable.left_top, DynamicActivity.class).get();
		assertTrue(Phone.waitFor(() -> list.items.size() == 10 && !list.loading));
		assertFalse(list.loadingDialog.isShowing());
		assertEquals(10, list.imageListView.getAdapter().getCount());
		// A null convertView makes the adapter build row 0 from scratch.
		View row = list.imageListView.getAdapter().getView(0, null, list.imageListView);
		assertEquals("Dynamic 01", ((TextView) row.findViewById(R.id.id_list_item_name)).getText().toString());
		ImageView thumb = row.findViewById(R.id.id_list_item_image);
		// Thumbnails download in the background, so the test polls until a bitmap has been set.
		assertTrue(Phone.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable));
		assertEquals(app.getString(R.string.dynamic), ((TextView) list.findViewById(R.id.id_move_title)).getText());

		// scrolled to the end: the next page, which is short
		AbsListView.OnScrollListener scroll = shadowOf(list.imageListView).getOnScrollListener();
		// First visible 6 plus 4 visible equals the total of 10, so the last row is on screen; the
		// idle state that follows starts loading the next page.
		scroll.onScroll(list.imageListView, 6, 4, 10);
		scroll.onScrollStateChanged(list.imageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page holds only 2 items, which brings the list to 12.
		assertTrue(Phone.waitFor(() -> list.items.size() == 12 && !list.loading));
		assertEquals("Dynamic 11", name(list.items.get(10)));
		scroll.onScrollStateChanged(list.imageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The assertion runs at once, without waiting: another idle at the end must not set
		// loading after a short page.
		assertFalse(list.loading);

		// pulled down and let go: the first page again
		pull(list.pullDownView, 300);
		// refreshing is set as soon as the 300 px pull is released, before the load finishes.
		assertTrue(list.refreshing);
		// A refresh replaces the 12 items with the first page of 10 rather than adding to them.
		assertTrue(Phone.waitFor(() -> list.items.size() == 10 && !list.loading));
		assertEquals("Dynamic 01", name(list.items.get(0)));
		// and pages on as on first opening
		scroll.onScroll(list.imageListView, 6, 4, 10);
		// The scroll listener captured earlier still works after the refresh and loads page two
		// again.
		scroll.onScrollStateChanged(list.imageListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Phone.waitFor(() -> list.items.size() == 12 && !list.loading));

		Phone.stopBackend();
		pull(list.pullDownView, 300);
		assertTrue(Phone.waitFor(() -> !list.loading));
		// With the backend gone the refresh fails: a network error toast appears and the 12 items
		// already loaded are kept.
		assertEquals(app.getString(R.string.network_connecting_error), ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.items.size());
	}

	@Test
	public void aShortPullOrAPullUpDoesNotRefresh() throws Exception {
		// The left_bottom tile opens a category of 6 items.
		StaticActivity list = open(R.drawable.left_bottom, StaticActivity.class).get();
		assertTrue(Phone.waitFor(() -> list.items.size() == 6 && !list.loading));
		// A 60 px pull is too short to refresh, and a 200 px upward drag is not a pull; loading
		// never turns on in either case.
		pull(list.pullDownView, 60);
		assertFalse(list.loading);
		pull(list.pullDownView, -200);
		assertFalse(list.loading);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRowOpensItsImageAndTheArrowOrBackCloses() throws Exception {
		// A font scale of 3 makes the title text wider than its view.
		RuntimeEnvironment.setFontScale(3);
		BoutiqueActivity list = open(R.drawable.right, BoutiqueActivity.class).get();
		assertTrue(Phone.waitFor(() -> list.items.size() == 4 && !list.loading));
		// a title wider than its view is kept whole for the marquee, not cut
		TextView title = list.findViewById(R.id.id_move_title);
		assertTrue(title.getLayout().getLineWidth(0) > title.getWidth());
		// No characters are ellipsized, so the whole title stays available for the marquee.
		assertEquals(0, title.getLayout().getEllipsisCount(0));
		// Position 2 is the third row, so the intent carries "Boutique 03" and 3 as file_id.
		list.imageListView.performItemClick(null, 2, 2);
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals(ItemShowActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("Boutique 03", item.getStringExtra("file_name"));
		assertEquals(3, item.getIntExtra("file_id", 0));
		// Taps the back arrow 10 px inside its corner; both this arrow and the hardware back key
		// must finish the list.
		HomeTest.tap(list.findViewById(R.id.id_back_button), 10, 10);
		assertTrue(list.isFinishing());

		BoutiqueActivity again = open(R.drawable.right, BoutiqueActivity.class).get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void favoritesAskForLoginThenListAndReloadAfterADeletion() throws Exception {
		// The controller is kept so that the test can pause and resume the activity around the
		// activity results below.
		ActivityController<FavoritesActivity> controller = open(R.drawable.top, FavoritesActivity.class);
		FavoritesActivity favorites = controller.get();
		// No user is logged in yet, because setUp zeroed userId, so opening favourites shows the
		// login dialog first.
		assertTrue(favorites.loginDialog.isShowing());
		favorites.loginDialog.findViewById(R.id.id_login_button).performClick();
		// The login button sets a non-zero userId once the backend answers, and the dialog then
		// closes.
		assertTrue(Phone.waitFor(() -> PhoneApplication.userId != 0));
		assertFalse(favorites.loginDialog.isShowing());

		pull(favorites.pullDownView, 300);
		// A new user has no favourites, so the refresh ends with the no_favorites toast.
		assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.no_favorites))));
		for (int imageId : new int[] { 12, 3 }) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", "" + PhoneApplication.userId);
			params.put("imageId", "" + imageId);
			// Each image is added for the logged-in user straight through the backend, not through
			// the app.
			Phone.backend().answer("addFavorites.do", params);
		}
		pull(favorites.pullDownView, 300);
		assertTrue(Phone.waitFor(() -> favorites.favorites.size() == 2));
		assertEquals("Dynamic 02", name(favorites.favorites.get(0)));
		assertEquals(2, favorites.listView.getAdapter().getCount());

		favorites.listView.performItemClick(null, 1, 1);
		Intent item = shadowOf(favorites).getNextStartedActivity();
		// Rows opened from favourites ask the item screen to offer deletion.
		assertTrue(item.getBooleanExtra("delete_file", false));
		assertEquals("Boutique 03", item.getStringExtra("file_name"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + PhoneApplication.userId);
		params.put("imageId", "3");
		// The backend delete stands for what the item screen would do before it returns RESULT_OK.
		Phone.backend().answer("deleteFavorites.do", params);
		controller.pause();
		// Android delivers results while the activity is paused, so the result comes between pause
		// and resume. After an OK the list reloads to 1 item.
		shadowOf(favorites).receiveResult(item, Activity.RESULT_OK, null);
		controller.resume();
		assertTrue(Phone.waitFor(() -> favorites.favorites.size() == 1));

		// back from an item with nothing deleted, a pull-down still reloads
		favorites.listView.performItemClick(null, 0, 0);
		Intent kept = shadowOf(favorites).getNextStartedActivity();
		// params still names image 3, so this adds it back, and the activity returns
		// RESULT_CANCELED.
		Phone.backend().answer("addFavorites.do", params);
		controller.pause();
		shadowOf(favorites).receiveResult(kept, Activity.RESULT_CANCELED, null);
		controller.resume();
		pull(favorites.pullDownView, 300);
		// The pull-down fetches the list again and shows both favourites.
		assertTrue(Phone.waitFor(() -> favorites.favorites.size() == 2));
	}
}
