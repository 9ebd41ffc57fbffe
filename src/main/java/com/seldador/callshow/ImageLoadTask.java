/*
 * Downloads one image in the background and shows it in ItemShowActivity. doInBackground passes
 * the first parameter, a URL, and the activity's fileBaseName to HttpHelper.downloadFile.
 * onPostExecute decodes the returned path as a GIF stream or a bitmap, depending on isGif, and
 * sets loaded. A null path instead leaves loaded false and shows an error toast.
 */
package com.seldador.callshow;

import android.os.AsyncTask;

import com.seldador.callshow.net.FileUtil;
import com.seldador.callshow.net.HttpHelper;
import com.seldador.callshow.net.ToastUtil;

final class ImageLoadTask extends AsyncTask {
	final ItemShowActivity activity;

	ImageLoadTask(ItemShowActivity itemShowActivity) {
		this.activity = itemShowActivity;
	}

	protected final Object doInBackground(Object[] params) {
		return HttpHelper.downloadFile(((String[]) params)[0],
				ItemShowActivity.fileBaseName);
	}

	protected final void onCancelled() {
		super.onCancelled();
	}

	protected final void onPostExecute(Object result) {
		String path = (String) result;
		if (path != null) {
			if (this.activity.isGif) {
				this.activity.gifView.load(FileUtil.openImageStream(path));
			} else {
				this.activity.bitmap = FileUtil.loadBitmap(path);
				this.activity.imageView
						.setImageBitmap(this.activity.bitmap);
			}
			this.activity.loaded = true;
		} else {
			this.activity.loaded = false;
			ToastUtil.showToast(this.activity, R.string.download_error);
		}
		super.onPostExecute(result);
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
