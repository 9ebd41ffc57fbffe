/*
 * Callback that is passed a new index as an int.
 */
package com.seldador.callshow.view;

public interface OnIndexChangedListener {

	abstract void onIndexChanged(int index);
	
}
