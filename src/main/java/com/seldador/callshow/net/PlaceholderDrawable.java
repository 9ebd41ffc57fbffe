package com.seldador.callshow.net;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * A fake Drawable that will be attached to the imageView while the download
 * is in progress.
 */
final class PlaceholderDrawable extends ColorDrawable {
	private final WeakReference taskRef;

	public PlaceholderDrawable(DownloadTask task) {
		// Colour 0 is fully transparent. The task is held weakly, so getTask returns null once the
		// task is collected.
		super(0);
		taskRef = new WeakReference(task);
	}

	public final DownloadTask getTask() {
		return (DownloadTask) taskRef.get();
	}
}
