/*
 * Shows an image that reacts to touch: a press in the middle third zooms it out, a press elsewhere
 * tilts it in 3D away from the touched edge, and release or cancel undoes the effect. onTouchEvent
 * records where the press fell relative to the content centre and sends numbered messages to
 * ZoomHandler or RotateHandler, which step the animation and call back applyZoom or applyRotation
 * to set the image matrix.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片浏览的效果: 触摸边缘翻转, 触摸中间缩放.
 */
public final class FlipImageView extends ImageView {
	
	private Camera camera = new Camera();
	/**
	 * contentWidth and contentHeight stay zero until the first onDraw; rotationSteps is the final
	 * tilt in degrees, reached in steps of 2.
	 */
	private int contentWidth, contentHeight, rotationSteps = 10;
	private boolean firstDraw = true;
	private boolean touchEnabled = true;

	// for zoom's calculation.
	float zoomScale = 0.95f;
	boolean idle = true;
	private boolean touchInCenter = false;

	// for rotation's calculation.
	boolean horizontal = false;
	/**
	 * Offset from content centre to press point, positive when the press is left of or above
	 * centre; the signs choose tilt direction and pivot edge.
	 */
	float touchOffsetX = 0f;
	float touchOffsetY = 0f;
	OnFlipListener flipListener = null;

	Handler rotateHandler = new RotateHandler(this);
	Handler zoomHandler = new ZoomHandler(this);
	
	public FlipImageView(Context context) {
		super(context);
	}
	
	/**
	 * postScale composes onto the matrix the handler copied from the image, so repeated calls
	 * multiply: four calls of 0.95 to the power 1/4 give 0.95.
	 */
	final synchronized void applyZoom(Matrix matrix, float value) {
		matrix.postScale(value, value, (int) (contentWidth * 0.5f), (int) (contentHeight * 0.5f));
		setImageMatrix(matrix);
	}

	/**
	 * camera.getMatrix overwrites the passed matrix, so the result holds only this rotation, not
	 * any scale already set.
	 */
	final synchronized void applyRotation(Matrix matrix, float axisX, float axisY) {
		int centerX = (int) (contentWidth * 0.5f);
		int centerY = (int) (contentHeight * 0.5f);
		camera.save();
		// 旋转方向与手触摸的象限有关.
		camera.rotateX(touchOffsetY > 0 ? axisY : -axisY);
		camera.rotateY(touchOffsetX < 0 ? axisX : -axisX);
		camera.getMatrix(matrix);
		camera.restore();

		// 以触摸点对侧的边为旋转轴.
		if (touchOffsetX > 0 && axisX != 0) {
			// A left press (offsetX > 0) pivots about the right edge at (contentWidth, centerY), a
			// top press about the bottom edge, and so on.
			matrix.preTranslate(-contentWidth, -centerY);
			matrix.postTranslate(contentWidth, centerY);
		} else if (touchOffsetY > 0 && axisY != 0) {
			matrix.preTranslate(-centerX, -contentHeight);
			matrix.postTranslate(centerX, contentHeight);
		} else if (touchOffsetX < 0 && axisX != 0) {
			matrix.preTranslate(0, -centerY);
			matrix.postTranslate(0, centerY);
		} else if (touchOffsetY < 0 && axisY != 0) {
			matrix.preTranslate(-centerX, 0);
			matrix.postTranslate(centerX, 0);
		}
		setImageMatrix(matrix);
	}

	public final int getRotationSteps() {
		return rotationSteps;
	}

	public final void setOnFlipListener(OnFlipListener listener) {
		flipListener = listener;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		super.onDraw(canvas);
		if(firstDraw) {
			firstDraw = false;
			// Read only once, so later size changes are not picked up; the drawable must be a
			// BitmapDrawable for the cast below.
			contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			((BitmapDrawable)getDrawable()).setAntiAlias(true);
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(touchEnabled) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch(action) {
			case MotionEvent.ACTION_DOWN: {
				float x = event.getX(), y = event.getY();
				// Integer halves: width 300 and x 50 give offsetX 100, so the press counts as
				// horizontal if that beats the absolute value of offsetY.
				touchOffsetX = contentWidth / 2 - x;
				touchOffsetY = contentHeight / 2 - y;
				horizontal = (Math.abs(touchOffsetX) > Math.abs(touchOffsetY));
				// 点击中间.
				touchInCenter = (x > contentWidth / 3) && (x < contentWidth * 2 / 3) && (y > contentHeight / 3) && (y < contentHeight * 2 / 3);
				// The centre box is the middle third on both axes, e.g. x between 100 and 200 for
				// width 300.
				if(touchInCenter) {
					zoomHandler.sendEmptyMessage(1);
				} else {
					rotateHandler.sendEmptyMessage(1);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if(touchInCenter) {
					// Message 6 reverses whichever animation the press started.
					zoomHandler.sendEmptyMessage(6);
					if(flipListener != null) {
						flipListener.onFlip(this);
					}
				} else {
					rotateHandler.sendEmptyMessage(6);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				// a gesture taken by a parent only restores the image
				(touchInCenter ? zoomHandler : rotateHandler).sendEmptyMessage(6);
				break;
			}
			return true;
		}
		return true;
	}
}
