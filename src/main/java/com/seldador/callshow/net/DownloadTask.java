/*
 * AsyncTask that downloads one URL's bitmap off the UI thread. Back on the UI thread it caches the
 * bitmap under the URL, and it shows the bitmap only if the view still carries this task's
 * placeholder.
 */
package com.seldador.callshow.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class DownloadTask extends AsyncTask {
	final ImageLoader owner;
	private final WeakReference viewRef;
	String url;

	public DownloadTask(ImageLoader owner, ImageView imageView) {
		this.owner = owner;
		viewRef = new WeakReference(imageView);
	}

	/**
	 * Actual download method.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		url = ((String[]) params)[0];
		return ImageLoader.download(url);
	}

	/**
	 * Once the image is downloaded, associates it to the imageView
	 */
	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (isCancelled()) {
			bitmap = null;
		}

		// 执行图片缓存
		if (bitmap != null) {
			synchronized (this.owner.memoryCache) {
				this.owner.memoryCache.put(url, bitmap);
			}
		}

		if (viewRef != null) {
			ImageView imageView = (ImageView) viewRef.get();
			// A collected view gives null, for which getDownloadTask returns null, so nothing is
			// set; a view reused for another URL holds another task.
			if (this == ImageLoader.getDownloadTask(imageView)) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
