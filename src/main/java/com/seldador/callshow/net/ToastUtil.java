/*
 * Shows a short toast with the text of a string resource in the given context.
 */
package com.seldador.callshow.net;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示短时提示
 */
public final class ToastUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
