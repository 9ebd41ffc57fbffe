package com.seldador.callshow.net;

import android.graphics.Bitmap;

/**
 * 图片处理方法
 */
public final class BitmapUtil {

	/**
	 * Returns a copy of the bitmap at the given size, filtered.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
