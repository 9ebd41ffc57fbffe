/*
 * Shows remote images in ImageView instances. It looks first in a 10-entry LRU map, then in a
 * soft-reference map fed by that map's evictions, then in an image file named from the URL, and
 * only after that starts a DownloadTask. The view holds a PlaceholderDrawable that points at its
 * task. A later display call can then cancel a download for another URL, and the finished task can
 * tell whether the view still wants its bitmap. Each display call pushes back a delayed task that
 * empties both maps once ten seconds pass with no call.
 */
package com.seldador.callshow.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageLoader { 

	private static volatile ImageLoader instance = null;

	/**
	 * Guarded by synchronizing on itself here and in DownloadTask.
	 */
	final HashMap memoryCache = new BitmapLruCache(this);

	/**
	 * Soft cache for bitmaps kicked out of hard cache
	 */
	static final ConcurrentHashMap softCache = new ConcurrentHashMap(5);

	private final Runnable clearTask = new CacheClearTask(this);

	/**
	 * 延迟处理 
	 */
	private final Handler handler = new Handler();

	private ImageLoader() { }



	public static ImageLoader getInstance() {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// other threads.
		if (ImageLoader.instance == null) {
			synchronized (ImageLoader.class) {
				if (ImageLoader.instance == null) {
					ImageLoader.instance = new ImageLoader();
				}
			}
		}
		return ImageLoader.instance;
	}

	/**
	 * Returns the task of the placeholder the view shows, or null for a null view, for any other
	 * drawable, or once the task has been collected.
	 */
	static DownloadTask getDownloadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof PlaceholderDrawable) {
				PlaceholderDrawable downloadedDrawable = (PlaceholderDrawable)drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Fetches the URL with a new pooled client, decodes the body, and saves the result under
	 * buildCacheName. A non-200 status or any exception gives null, and the finally block shuts
	 * the client's pool down.
	 */
	static Bitmap download(String url) {
		Bitmap bitmap = null;
		HttpClient client = PooledHttpClient.create("Android");
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) { 
				Log.w("ImageDownloader", "Error " + statusCode + 
						" while retrieving bitmap from " + url); 
				return null;
			}

			final HttpEntity entity = response.getEntity(); 
			if (entity != null) {
				InputStream inputStream = null;
				try {
					// 获取输入流
					inputStream = entity.getContent(); 
					// The wrapper keeps skipping until the requested count or end of stream, so
					// skips by the decoder are not cut short.
					bitmap = BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
					// 保存下来以备后续使用
					FileUtil.saveBitmap(bitmap, buildCacheName(url));
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			request.abort();
			Log.w("Downloader", "I/O error while retrieving bitmap from " + url, e);
			return null;
		} catch (IllegalStateException e) {
			request.abort();
			Log.w("Downloader", "Incorrect URL: " + url);
			return null;
		} catch (Exception e) {
			request.abort();
			Log.w("Downloader", "Error while retrieving bitmap from " + url, e);
			return null;
		} finally {
			if ((client instanceof PooledHttpClient)) {
				((PooledHttpClient) client).shutdown();
			}
		}
		return bitmap;
	}

	/**
	 * 根据url生成文件存储名称
	 * @param url
	 * @return 文件存储名称
	 */
	private static String buildCacheName(String url) {
		StringBuilder builder = new StringBuilder();
		if(url != null) {
			int length = url.length();
			if(length > 20) {
				builder.append(stripSeparators(url.substring(length - 15, length - 5)));
			} else {
				builder.append(stripSeparators(url.substring(length - 10, length - 5)));	
			}
			builder.append(".buf");
		}
		return builder.toString();
	}

	/**
	 * Returns false when the view's task already loads this URL, so no second download starts. A
	 * task for another URL is cancelled, and the method returns true, as it does when there is no
	 * task. A queued task has no URL yet, because url is set only in doInBackground, so it counts
	 * as another URL.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		DownloadTask downloadTask = getDownloadTask(imageView);
		if (downloadTask != null) {
			String bitmapUrl = downloadTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				downloadTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static String stripSeparators(String url) {
		return url.replace("\\", "").replace("/", "").replace(".", "").replace("_", "");
	}

	private Bitmap getFromCache(String url) {
		Bitmap bitmap = null;
		final SoftReference bitmapReference;
		// First try the hard reference cache
		synchronized (memoryCache) {
			bitmap = (Bitmap) memoryCache.get(url);
			if (bitmap != null) {
				// 重新放入，标记为最近使用
				memoryCache.remove(url);
				memoryCache.put(url, bitmap);
				return bitmap;
			}
		}

		// Then try the soft reference cache
		// the soft cache takes no null key, and a null url is cleared in display
		bitmapReference = url == null ? null : (SoftReference)softCache.get(url);
		// A soft reference whose bitmap was collected is dropped from the map, and the lookup
		// misses.
		if (bitmapReference != null) {
			bitmap = (Bitmap) bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			}
			// Soft reference has been Garbage Collected
			softCache.remove(url);
		}
		return null;
	}

	public final void display(String url, ImageView imageView) {
		// Re-arms the clear task so both maps are emptied ten seconds after the latest display
		// call.
		handler.removeCallbacks(clearTask);
		handler.postDelayed(clearTask, 10000);

		Bitmap bitmap = getFromCache(url);
		if (bitmap == null) {
			bitmap = FileUtil.loadBitmap(buildCacheName(url));
			if (bitmap == null) { 
				// A null URL clears the view. When cancelPotentialDownload returns false, the same
				// URL is already loading and its placeholder stays.
				if (url == null) {
					imageView.setImageDrawable(null); 
				} else if (cancelPotentialDownload(url, imageView)) {
					DownloadTask task = new DownloadTask(this, imageView);
					Drawable drawable = new PlaceholderDrawable(task);
					imageView.setImageDrawable(drawable);				
					imageView.setMinimumHeight(156);
					//下载图片
					task.execute(new String[]{url});
				}
			} else {
				// Cancelling stops the other download's work; once this bitmap replaces the
				// placeholder, that task no longer matches the view anyway.
				cancelPotentialDownload(url, imageView);
				imageView.setImageBitmap(bitmap);
			}
		} else {
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 清除缓存
	 */
	public final void clearCaches() {
		memoryCache.clear();
		softCache.clear();
	}
}
