package com.seldador.callshow.view;

import android.view.View;

/**
 * Receives the view that was pressed and released.
 */
public interface PullListener {

	abstract void onViewClick(View view);

}
