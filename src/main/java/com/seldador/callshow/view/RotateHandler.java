/*
 * Runs the tilt as a chain of self-sent messages. Message 1 starts at angle 0 and message 2 climbs
 * by 2 up to rotationSteps. Message 6 jumps to full tilt and message 3 counts down to 0, then sets
 * idle.
 */
package com.seldador.callshow.view;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

final class RotateHandler extends Handler {

	final FlipImageView owner;

	RotateHandler(FlipImageView flipImageView) {
		super();
		this.owner = flipImageView;
	}

	private Matrix matrix = new Matrix();
	private float rotation = 0;

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		matrix.set(owner.getImageMatrix());
		switch (msg.what) {
		case 1: {
			rotation = 0;
			owner.applyRotation(matrix, owner.horizontal ? rotation : 0f, owner.horizontal ? 0f : rotation);
			owner.rotateHandler.sendEmptyMessage(2);
			break;
		}
		case 2: {
			owner.applyRotation(matrix, owner.horizontal ? rotation : 0f, owner.horizontal ? 0f : rotation);
			// With 10 steps this applies 0, 2, ... 10 and stops at 10; rotation then holds 12, and
			// message 6 resets it before unwinding.
			if (rotation < owner.getRotationSteps()) {
				owner.rotateHandler.sendEmptyMessage(2);
			} else {
				owner.idle = true;
			}
			rotation += 2f;
			break;
		}
		case 3: {
			owner.applyRotation(matrix, owner.horizontal ? rotation : 0f, owner.horizontal ? 0f : rotation);
			// Unwinding from 10 applies 10, 10, 8, ... 0, so the image always ends flat.
			if (rotation > 0) {
				owner.rotateHandler.sendEmptyMessage(3);
			} else {
				owner.idle = true;
			}
			rotation -= 2f;
			break;
		}
		case 6: {
			rotation = owner.getRotationSteps();
			owner.applyRotation(matrix, owner.horizontal ? rotation : 0f, owner.horizontal ? 0f : rotation);
			owner.rotateHandler.sendEmptyMessage(3);
			break;
		}
		}
	}

}
