/*
 * Callback that is passed a new position as an int.
 */
package com.seldador.callshow.view;

public interface OnPositionChangedListener {
	
	abstract void onPositionChanged(int position);
	
}
