/*
 * Tests the network layer without a screen: ImageLoader's in-memory and soft caches, the on-disk
 * thumbnail cache that keeps images available after the backend stops, image URL building, and
 * PooledHttpClient's httpForbidden flag, which is set per thread. Tests that need HTTP start the
 * backend through Phone.setUp, and tearDown stops it.
 */
package com.seldador.callshow.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.seldador.callshow.CallShowRunner;
import com.seldador.callshow.Phone;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(CallShowRunner.class)
public class NetTest {
	private static final String THUMB = "http://127.0.0.1/upload/dynamic/image_90x90/01_dynamic.jpg";

	@After
	public void tearDown() {
		Phone.stopBackend();
		// httpForbidden is set per thread; removing it keeps the flag from carrying into later
		// tests that run on this thread.
		PooledHttpClient.httpForbidden.remove();
	}

	@Test
	public void pastTenBitmapsTheEldestMovesToTheSoftCache() {
		ImageLoader loader = ImageLoader.getInstance();
		// Cleared first so that entries left by other tests do not count toward the limit.
		loader.clearCaches();
		// Puts 11 bitmaps, url0 to url10; the memory cache keeps 10, so the eldest, url0, moves to
		// the static soft cache.
		for (int i = 0; i <= 10; i++) {
			loader.memoryCache.put("url" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}
		assertEquals(10, loader.memoryCache.size());
		assertTrue(ImageLoader.softCache.containsKey("url0"));
		assertTrue(loader.memoryCache.containsKey("url10"));
	}

	@Test
	public void aThumbnailIsKeptInAFileNamedFromItsUrl() throws Exception {
		Phone.setUp(null);
		// buildImageUrl puts the host in front of the path and sends it to the image_320x480
		// folder.
		assertEquals("http://127.0.0.1/upload/static/image_320x480/01_static.png",
				HttpHelper.buildImageUrl("/upload/static/01_static.png"));
		ImageLoader loader = ImageLoader.getInstance();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.display(THUMB, view);
		assertTrue(Phone.waitFor(() -> view.getDrawable() instanceof BitmapDrawable));
		// The downloaded thumbnail is written to a file that FileUtil can load back under this
		// name.
		assertNotNull(FileUtil.loadBitmap("01dynami.buf"));

		Phone.stopBackend();
		loader.clearCaches();
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		loader.display(THUMB, again);
		// With the backend stopped and the memory caches cleared, the bitmap comes from the file,
		// and it is set at once without any wait.
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aThreadThatForbidsHttpIsRefused() throws Exception {
		Phone.setUp(null);
		PooledHttpClient.httpForbidden.set(Boolean.TRUE);
		PooledHttpClient client = PooledHttpClient.create("test");
		try {
			// While the flag is set, execute throws a RuntimeException instead of sending the
			// request.
			client.execute(new HttpGet(THUMB));
			fail();
		} catch (RuntimeException expected) {
		}
		PooledHttpClient.httpForbidden.set(Boolean.FALSE);
		assertEquals(200, client.execute(new HttpGet(THUMB)).getStatusLine().getStatusCode());
		client.shutdown();
	}
}
