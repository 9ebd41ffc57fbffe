/*
 * Full-screen frame for the outgoing-call overlay. It is made focusable so key events reach
 * onKeyDown, which simply hands them to FrameLayout.
 */
package com.seldador.callshow.service;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.seldador.callshow.R;

/**
 * 显示拨打电话视图的布局
 *
 */
final class CallView extends FrameLayout {
	final SystemBootService service;
	
	public CallView(SystemBootService service, Context context) {
		super(context);
		this.service = service;
		// Inflated without a parent, then added as this frame's single child.
		final View view = inflate(context, R.layout.call_layout, null);
		addView(view);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
