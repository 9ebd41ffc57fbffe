/*
 * Unit tests for the custom views, each built on a plain Activity. Most tests drive the views'
 * handlers directly with messages or send touch events, then read package-visible fields: title
 * flipping, tile zoom, the menu drawn onto a surface, the marquee's scrolling, the adapter's pool
 * of rows, the list's row views, long-presses, and a GIF decoder checked against javax ImageIO.
 */
package com.seldador.callshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldador.callshow.CallShowRunner;
import com.seldador.callshow.R;
import com.seldador.callshow.core.CallShowItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(CallShowRunner.class)
public class ViewTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void theTitlesBounceBetweenTheFirstAndTheLastRow() {
		ShowTitleView titles = new ShowTitleView(activity);
		for (int i = 0; i < 4; i++) {
			titles.addView(new View(activity));
		}
		// With four children, currentIndex counts from 1: it climbs to 4, turns back down to 1 and
		// climbs again, and the displayed child is always currentIndex - 1.
		int[] seen = new int[8];
		for (int i = 0; i < seen.length; i++) {
			titles.flipHandler.handleMessage(Message.obtain());
			seen[i] = titles.currentIndex;
			assertEquals(titles.currentIndex - 1, titles.getDisplayedChild());
		}
		assertEquals("[2, 3, 4, 3, 2, 1, 2, 3]", Arrays.toString(seen));

		// a tap without moving does not flip
		titles.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		// Down and up at the same point are a tap, so the index stays at 3.
		titles.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, titles.currentIndex);
	}

	@Test
	public void aCentreTouchZoomsToZoomScaleAndBack() {
		FlipImageView tile = new FlipImageView(activity);
		tile.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		tile.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
		tile.layout(0, 0, 40, 40);
		float[] values = new float[9];
		// Message 1 zooms the 40 px tile in to zoomScale, and message 6 brings it back to a scale
		// of 1.
		tile.zoomHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		tile.getImageMatrix().getValues(values);
		assertEquals(tile.zoomScale, values[Matrix.MSCALE_X], 0.0001f);
		tile.zoomHandler.sendEmptyMessage(6);
		shadowOf(Looper.getMainLooper()).idle();
		tile.getImageMatrix().getValues(values);
		assertEquals(1f, values[Matrix.MSCALE_X], 0.0001f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMenuOpenedDuringTheBannerSlideShowsItsTiles() throws Exception {
		Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Only lockCanvas answers, with a canvas on the bitmap; every other method returns null,
		// so the pixels that are drawn stay in the bitmap.
		SurfaceHolder screen = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface) : null);
		MenuView menu = new MenuView(activity);
		Field holder = MenuView.class.getDeclaredField("holder");
		holder.setAccessible(true);
		// Replaces the view's private holder field so that its drawing lands on the proxy.
		holder.set(menu, screen);
		// Sizes the surface before creating it, so the drawing uses 480 × 800.
		menu.surfaceChanged(screen, 0, 480, 800);
		menu.surfaceCreated(screen);
		menu.showMenu();
		// The menu shows on another thread; the test then waits 500 ms more for drawing and stops
		// it before it reads a pixel.
		while (!menu.isMenuShowing()) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		menu.surfaceDestroyed(screen);
		// the top-left tile's dark overlay
		assertEquals(0x46000000, surface.getPixel(120, 300));
	}

	@Test
	public void theMarqueeTurnsAndPausesAtEitherEnd() {
		MoveTextView title = new MoveTextView(activity);
		title.scrollRange = 10;
		title.pausing = false;
		for (int i = 0; i < 4; i++) {
			// Each message moves 3 px: 3, 6, 9, 12. At 12 the text has passed the range of 10, so
			// it turns and pauses.
			title.scrollHandler.handleMessage(Message.obtain(null, 0));
		}
		assertEquals(12, title.getScrollX());
		assertTrue(!title.scrollingForward && title.pausing);
		title.pausing = false;
		for (int i = 0; i < 5; i++) {
			// Back steps of 3 from 12 go 9, 6, 3, 0, -3; only after going below 0 does it turn
			// forward and pause again.
			title.scrollHandler.handleMessage(Message.obtain(null, 0));
		}
		assertEquals(-3, title.getScrollX());
		assertTrue(title.scrollingForward && title.pausing);
	}

	@Test
	public void theAdapterServesTenPooledRowsRebindingThemByPosition() throws Exception {
		ArrayList items = new ArrayList();
		for (int i = 0; i < 12; i++) {
			items.add(new CallShowItem(new JSONObject("{\"id\":" + i + ",\"imageName\":\"n" + i
					+ "\",\"thumbURL\":\"/upload/static/01_static.png\",\"favoritesNumber\":" + i + "}")));
		}
		CallListAdapter adapter = new CallListAdapter(activity);
		adapter.setItems(items);
		// The adapter ignores convertView and keeps ten rows, so position 10 gets the same view as
		// position 0, rebound with item 10.
		View first = adapter.getView(0, null, null);
		assertEquals("n0", ((TextView) first.findViewById(R.id.id_list_item_name)).getText().toString());
		assertSame(first, adapter.getView(10, null, null));
		assertEquals("n10", ((TextView) first.findViewById(R.id.id_list_item_name)).getText().toString());
		// The favourites count is shown with a leading space.
		assertEquals(" 10", ((TextView) first.findViewById(R.id.id_list_item_favorites)).getText().toString());

		// an item without a thumbnail clears the row's image
		items.add(new CallShowItem(new JSONObject("{\"id\":12}")));
		// Positions 2 and 12 share a pooled row, so binding item 12, which has no thumbURL, clears
		// the image that item 2 set.
		ImageView image = adapter.getView(2, null, null).findViewById(R.id.id_list_item_image);
		assertNotNull(image.getDrawable());
		adapter.getView(12, null, null);
		assertNull(image.getDrawable());
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void aListTallerThanTenRowsShowsEachInItsOwnView() throws Exception {
		activity.setContentView(R.layout.base_layout);
		ImageListView list = activity.findViewById(R.id.id_list_main);
		ArrayList items = new ArrayList();
		for (int i = 0; i < 12; i++) {
			items.add(new CallShowItem(new JSONObject("{\"thumbURL\":\"/upload/static/01_static.png\"}")));
		}
		list.setItems(items);
		shadowOf(Looper.getMainLooper()).idle();
		Set<View> rows = new HashSet<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		// Every child is a distinct view, so no two visible rows share one pooled view.
		assertEquals(12, rows.size());
	}

	@Test
	public void aTitleAttachedAgainScrollsOnOneThread() throws Exception {
		// Threads that already exist are recorded so that only the ones the title starts are
		// counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		MoveTextView title = new MoveTextView(activity);
		title.showText(R.string.bottom_info);
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		// A 5 px width is narrower than the text, so attaching the title starts scrolling.
		frame.addView(title, new FrameLayout.LayoutParams(5, 20));
		shadowOf(Looper.getMainLooper()).idle();
		frame.removeView(title);
		frame.addView(title, new FrameLayout.LayoutParams(5, 20));
		// both threads wait out the first pause; the first then ends
		Thread.sleep(3500);
		// Counts new threads that are running MoveTextView code; after a detach and a second
		// attach only one may remain.
		long scrolling = Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey())
				&& Arrays.stream(thread.getValue()).anyMatch(call -> call.getClassName().equals(MoveTextView.class.getName())))
				.count();
		assertEquals(1, scrolling);
	}

	@Test
	public void aLongPressOnARowReachesTheList() throws Exception {
		activity.setContentView(R.layout.base_layout);
		ImageListView list = activity.findViewById(R.id.id_list_main);
		ArrayList items = new ArrayList();
		items.add(new CallShowItem(new JSONObject("{\"thumbURL\":\"/upload/static/01_static.png\"}")));
		list.setItems(items);
		int[] pressed = { -1 };
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			pressed[0] = position;
			return true;
		});
		shadowOf(Looper.getMainLooper()).idle();
		View pullDown = activity.findViewById(R.id.id_pull_down_view);
		long now = SystemClock.uptimeMillis();
		// Presses 10 px below the top of the list through the pull-down view and holds for 300 ms
		// of looper time.
		pullDown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, list.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		// The list's long-click listener receives position 0 of the only row.
		assertEquals(0, pressed[0]);
	}

	@Test
	public void theGifDecoderGivesEveryFrameWithItsDelay() throws Exception {
		File file = new File("stubs/server/catalogue/dynamic/05_dynamic.gif");
		byte[] gif = Files.readAllBytes(file.toPath());
		// javax ImageIO decodes the same file independently to give the expected pixels.
		ImageReader reference = ImageIO.getImageReadersByFormatName("gif").next();
		reference.setInput(ImageIO.createImageInputStream(file));
		GifDecoder decoder = new GifDecoder();
		decoder.read(new ByteArrayInputStream(gif));
		Bitmap[] frames = { decoder.getFrame(), decoder.nextFrame() };
		// After nextFrame, getDelay gives that frame's delay.
		assertEquals(500, decoder.getDelay());
		for (int i = 0; i < 2; i++) {
			BufferedImage expected = reference.read(i);
			// Samples every 7th row and every 5th column of both frames.
			for (int y = 0; y < expected.getHeight(); y += 7) {
				for (int x = 0; x < expected.getWidth(); x += 5) {
					assertEquals(expected.getRGB(x, y), frames[i].getPixel(x, y));
				}
			}
		}
		// Calling nextFrame after the last of the two frames wraps back to the first frame object.
		assertSame(frames[0], decoder.nextFrame());

		// Only the first two thirds of the file are given: the first frame still decodes, and
		// nextFrame keeps returning it as the only frame.
		decoder.read(new ByteArrayInputStream(Arrays.copyOf(gif, gif.length * 2 / 3)));
		assertEquals(frames[0].getPixel(50, 50), decoder.getFrame().getPixel(50, 50));
		assertSame(decoder.getFrame(), decoder.nextFrame());
		// Reading null leaves no frame and resets the delay to 100.
		decoder.read(null);
		assertNull(decoder.getFrame());
		assertEquals(100, decoder.getDelay());
	}
}
