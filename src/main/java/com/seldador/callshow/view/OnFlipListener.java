/*
 * Callback that FlipImageView calls with itself when a press in its centre is released.
 */
package com.seldador.callshow.view;

import android.view.View;

public interface OnFlipListener {

	abstract void onFlip(View flipView);
	
}
