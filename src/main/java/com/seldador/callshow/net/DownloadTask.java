package com.seldador.callshow.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The view is held weakly, so a pending download does not keep it alive.
 */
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
		Object[] arrayOfObject = params;
		// url stays null until this runs. cancelPotentialDownload treats a null url as a different
		// URL and cancels the task.
		url = ((String[]) arrayOfObject)[0];
		ImageLoader localImageDownloader = this.owner;
		String str = url;
		return ImageLoader.download(str);
	}

	/**
	 * Once the image is downloaded, associates it to the imageView
	 */
	@Override
	protected final void onPostExecute(Object result) {
		Bitmap localBitmap = (Bitmap) result;
		// A cancelled task caches nothing.
		if (isCancelled()) {
			localBitmap = null;
		}

		// 执行图片缓存
		if (localBitmap != null) {
			synchronized (this.owner.memoryCache) {
				HashMap localHashMap = this.owner.memoryCache;
				String str1 = url;
				Bitmap localBitmap2 = localBitmap;
				localHashMap.put(str1, localBitmap2);
			}
		}

		if (viewRef != null) {
			ImageView localImageView = (ImageView) (this.viewRef).get();
			DownloadTask localDownloadTask = this;
			DownloadTask localDownloadTask2 = ImageLoader
					.getDownloadTask(localImageView);
			// Sets the image only if the view still points to this task, so a view reused for
			// another URL keeps its own image.
			if (localDownloadTask == localDownloadTask2) {
				localImageView.setImageBitmap(localBitmap);
			}
		}
	}
}
