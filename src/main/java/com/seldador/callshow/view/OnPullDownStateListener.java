/*
 * Callback pair for the pull-down and pull-up states, taking no arguments.
 */
package com.seldador.callshow.view;

public interface OnPullDownStateListener {

	abstract void onPullDown();

	abstract void onPullUp();
	
}
