package com.seldador.callshow.view;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

/**
 * Runs a four-part zoom as chained messages: 1 shrinks, 6 restores and 2 repeats the step.
 */
final class ZoomHandler extends Handler {

	final FlipImageView owner;

	ZoomHandler(FlipImageView flipImageView) {
		super();
		this.owner = flipImageView;
	}

	private Matrix matrix = new Matrix();
	// scale applied on each of the steps; four steps make up the whole zoom.
	private float currentScale;

	int step = 0;

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		matrix.set(owner.getImageMatrix());
		switch (msg.what) {
		case 1: {
			if (owner.idle) {
				owner.idle = false;
				step = 0;
				// A fourth root, so four equal postScale steps multiply out to zoomScale; 0.95
				// gives about 0.987 per step.
				currentScale = (float) Math.sqrt(Math.sqrt(owner.zoomScale));
				owner.applyZoom(matrix, currentScale);
				owner.zoomHandler.sendEmptyMessage(2);
			}
			break;
		}
		case 2: {
			owner.applyZoom(matrix, currentScale);
			// Sends continue while step is 0 or 1, so after the first call case 2 applies the
			// scale three more times: four steps in all.
			if (step < 2) {
				owner.zoomHandler.sendEmptyMessage(2);
			} else {
				owner.idle = true;
			}
			step++;
			break;
		}
		case 6: {
			if (owner.idle) {
				owner.idle = false;
				step = 0;
				currentScale = (float) Math.sqrt(Math.sqrt(1 / owner.zoomScale));
				owner.applyZoom(matrix, currentScale);
				owner.zoomHandler.sendEmptyMessage(2);
			} else {
				// Release while a zoom is still running re-queues itself until idle, so the
				// restore never overlaps the shrink.
				owner.zoomHandler.sendEmptyMessage(6);
			}
			break;
		}
		}
	}

}
