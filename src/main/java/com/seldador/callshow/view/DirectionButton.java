/*
 * Draws a round button with an arrow into an offscreen 90x80 bitmap, then paints that bitmap onto
 * the view through a Matrix, so moving or turning the button only changes the matrix. The stroke
 * and fill paints hold the current colour. Each colour change redraws the whole bitmap through
 * renderBitmap, which recycles the previous bitmap first. A touch down switches to the pressed
 * colour; an up or cancel switches back and then notifies the PullListener. initDirection turns
 * the drawn bitmap 180 degrees about the circle centre.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DirectionButton extends View {

    private PullListener listener;
    private Path arrowPath;
    private Paint strokePaint, fillPaint;
    private Matrix matrix;
    private Canvas bitmapCanvas;
    private Bitmap buttonBitmap;
    /**
     * Both paints start with normalColor. pressedColor is swapped in only between a touch down and
     * the following up or cancel.
     */
    private int normalColor = Color.parseColor("#F4F4F4");
    private int pressedColor = Color.parseColor("#A3A3A3");

    public DirectionButton(Context context) {
        this(context, null);
    }

    public DirectionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(normalColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(normalColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);

        matrix = new Matrix();
        // Until initDirection runs, the bitmap is only shifted, so the circle centre (25,25)
        // appears at (70,65) in the view.
        matrix.setTranslate(45, 40);

        // The closed outline is a shaft from x 10 to 36 plus a head whose tip is at (42,25), level
        // with the circle centre. Unturned, the arrow points toward +x; after initDirection's 180
        // degree turn it points toward -x.
        arrowPath = new Path();
        arrowPath.moveTo(10, 23);
        arrowPath.lineTo(36, 23);
        arrowPath.lineTo(26, 14);
        arrowPath.lineTo(32, 14);
        arrowPath.lineTo(42, 25);
        arrowPath.lineTo(32, 36);
        arrowPath.lineTo(26, 36);
        arrowPath.lineTo(36, 27);
        arrowPath.lineTo(10, 27);
        arrowPath.close();

        renderBitmap();
    }

    private void renderBitmap() {
        if (buttonBitmap != null) {
            buttonBitmap.recycle();
            buttonBitmap = null;
            bitmapCanvas = null;
        }
        // A fresh bitmap is needed because the paint colours are baked into its pixels. invalidate
        // then makes onDraw pick up the new one.
        buttonBitmap = Bitmap.createBitmap(90, 80, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(buttonBitmap);

        bitmapCanvas.drawCircle(25, 25, 20, strokePaint);
        bitmapCanvas.drawPath(arrowPath, fillPaint);

        invalidate();
    }

    public final void initDirection() {
        // Pre-operations apply to the bitmap in reverse order: shift by (-25,-25) so the circle
        // centre sits at the origin, rotate 180 degrees, then move to (45,40). The centre ends at
        // (45,40). The matrix is rebuilt from reset, so calling initDirection again gives the same result
        // rather than undoing it.
        matrix.reset();
        matrix.setTranslate(45, 40);
        matrix.preRotate(180);
        matrix.preTranslate(-25, -25);
        renderBitmap();
    }

    public final void setClickListener(PullListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No Paint is passed, so the pixels are copied as they are and only the matrix decides
        // position and angle.
        canvas.drawBitmap(buttonBitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view as the target for the rest of the
        // gesture, so the up that fires the listener is delivered here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // A cancel fires the listener just as an up does. Colours are restored before the
            // callback, so the listener runs with the button in its normal state.
            case MotionEvent.ACTION_CANCEL:
                // restore colors
                strokePaint.setColor(normalColor);
                fillPaint.setColor(normalColor);
                renderBitmap();

                // call the listener
                if (listener != null) {
                    listener.onViewClick(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // change the colors
                strokePaint.setColor(pressedColor);
                fillPaint.setColor(pressedColor);
                renderBitmap();
                break;
            default:
                break;
        }
        return true;
    }

}
