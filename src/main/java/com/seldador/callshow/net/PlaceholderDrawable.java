package com.seldador.callshow.net;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * A fake Drawable that will be attached to the imageView while the download
 * is in progress.
 */
final class PlaceholderDrawable extends ColorDrawable {
	private final WeakReference taskRef;

	public PlaceholderDrawable(DownloadTask task) {
		// The task is held weakly, so getTask returns null once the task is collected.
		super(Color.TRANSPARENT);
		taskRef = new WeakReference(task);
	}

	public final DownloadTask getTask() {
		return (DownloadTask) taskRef.get();
	}
}
