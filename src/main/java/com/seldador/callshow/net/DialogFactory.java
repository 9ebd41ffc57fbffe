/*
 * Builds dialogs in the info_dialog style from a context and a layout resource. The newest dialog
 * of each kind is kept in a static field, and the next call of that kind overwrites it.
 */
package com.seldador.callshow.net;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.seldador.callshow.R;

/**
 * 在Activity中生成自定义的Dialog
 */
public final class DialogFactory {

	static Dialog infoDialog;

	static Dialog downloadDialog;

	static Dialog tipsDialog;

	static Dialog customDialog;

	public static Dialog createTipsDialog(Context context){
		tipsDialog = new Dialog(context, R.style.info_dialog);
		// With cancelable off, the back key does not close this dialog, so the caller's layout
		// must give some way to dismiss it.
		tipsDialog.setCancelable(false);
		tipsDialog.setContentView(R.layout.tips_dialog_layout);
		return tipsDialog;

	}

	public static Dialog createDialog(Context context, int layout) {
		customDialog = new Dialog(context, R.style.info_dialog);
		customDialog.setContentView(layout);
		return customDialog;
	}
	
	/**
	 * A title or info of 0 leaves that text as the layout set it. Any other value needs the layout
	 * to contain the matching id.
	 */
	public static Dialog createInfoDialog(Context context, int layout, int title, int info) {
		infoDialog = new Dialog(context, R.style.info_dialog);
		infoDialog.setContentView(layout);
		if (title != 0)
			((TextView) infoDialog.findViewById(R.id.id_dialog_title)).setText(title);

		if (info != 0)
			((TextView) infoDialog.findViewById(R.id.id_dialog_info)).setText(info);
		
		return infoDialog;
	}
	
	public static Dialog createDownloadDialog(Context context) {
		downloadDialog = new Dialog(context, R.style.info_dialog);
		downloadDialog.setContentView(R.layout.download_dialog_layout);
		return downloadDialog;
	}
}
