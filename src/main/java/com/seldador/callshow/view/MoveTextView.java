/*
 * Scrolls text that is wider than the view. A background thread paces the scrolling and hands each
 * step to a MarqueeHandler as message 0. The thread measures once how far the text overflows the
 * view. While that amount is positive, it sends a step every 40 ms after an initial pause of
 * pauseDuration; when the text fits, the thread ends. startPausing, showText and the
 * package-private fields let code in the same package reset the pause, the measurement and the
 * scroll state.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class MoveTextView extends TextView implements Runnable {
    private Paint textPaint;
    private String text;
    /**
     * Milliseconds the thread waits whenever pausing is set, including before the first step.
     */
    private int pauseDuration = 2500;
    private int textWidth;
    private int textSize;
    private int viewWidth;
    private volatile boolean scrolling = true;
    private volatile Thread scrollThread;
    /**
     * Overflow in pixels, textWidth - viewWidth: text 400 wide in a view 300 wide gives 100.
     */
    int scrollRange;
    float scrollStep = 3;
    Handler scrollHandler = new MarqueeHandler(this);

    boolean scrollingForward = true;
    boolean pausing = true;
    float scrollOffset;

    public MoveTextView(Context context) {
        this(context, null);
    }

    public MoveTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new Paint();
        updateMetrics();
    }

    private void updateMetrics() {
        setFadingEdgeLength(0);
        // The cast needs getText to return a String. The width is measured with a separate Paint
        // at this view's text size and truncated to an int.
        text = (String) getText();
        textSize = (int) getTextSize();
        textPaint.setTextSize(textSize);
        textWidth = (int) textPaint.measureText(text);
    }

    // makes the scroll thread pause again before its next step
    static void startPausing(MoveTextView view) {
        view.pausing = true;
    }

    public final void showText(int resId) {
        // A scroll thread that has already ended is not restarted here; only a new attach starts
        // one.
        setText(resId);
        updateMetrics();
        // the range is measured again for the new text
        viewWidth = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a new thread, and detach or a later attach ends the one before at its
        // next loop check.
        scrolling = true;
        scrollThread = new Thread(this);
        scrollThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrolling = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void run() {
        while (scrolling && scrollThread == Thread.currentThread()) {
            // Before layout getWidth returns 0, so viewWidth stays 0 and the range is measured
            // again on the next pass.
            if (viewWidth == 0) {
                viewWidth = getWidth();
                scrollRange = textWidth - viewWidth;
            }

            if (scrollRange > 0) {
                // let the handler move the text on the UI thread
                scrollHandler.sendEmptyMessage(0);
            } else {
                // Text that fits, such as 250 wide in a 300 wide view (range -50), ends the loop
                // after one more sleep.
                scrolling = false;
            }

            try {
                // The pause runs once and then clears itself; startPausing sets it again.
                if (pausing) {
                    Thread.sleep(pauseDuration);
                    pausing = false;
                } else {
                    // animation speed control
                    Thread.sleep(40);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
