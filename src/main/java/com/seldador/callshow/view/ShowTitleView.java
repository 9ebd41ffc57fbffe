/*
 * Flips between child views with slide animations, both on a timer and on horizontal swipes. Each
 * flip is requested by sending message 0 to a TitleSwitchHandler. It is sent 3500 ms after attach
 * or startAutoFlip, 1500 ms after the latest touch event, or at once after a swipe wider than 30
 * pixels, with forward recording the swipe's direction. The static helpers choose the in and out
 * animation pair and then call ViewFlipper's own showNext or showPrevious. The animation callbacks
 * maintain the animating flag, and swipes made while it is set are ignored.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.seldador.callshow.R;

public class ShowTitleView extends ViewFlipper implements Animation.AnimationListener {
    /**
     * Loaded once, and all four share this view as their listener.
     */
    Animation inRightToLeft, outRightToLeft, inLeftToRight, outLeftToRight;

    ShowTitleListener titleListener;
    private float touchDownX = 0, touchX = 0;
    boolean forward = false;
    /**
     * forward, currentIndex, combinedSwitch and directionPending are package-private, so code in
     * the same package can read and change them.
     */
    int currentIndex = 1;

    private boolean animating = false;
    boolean combinedSwitch = false;
    boolean directionPending = true;
    /**
     * Each scheduling path in this view first removes every pending message, so a new request
     * replaces the old one.
     */
    Handler flipHandler = new TitleSwitchHandler(this);

    public ShowTitleView(Context context) {
        this(context, null);
    }

    public ShowTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inRightToLeft = AnimationUtils.loadAnimation(context, R.anim.in_righttoleft);
        outRightToLeft = AnimationUtils.loadAnimation(context, R.anim.out_righttoleft);
        inLeftToRight = AnimationUtils.loadAnimation(context, R.anim.in_lefttoright);
        outLeftToRight = AnimationUtils.loadAnimation(context, R.anim.out_lefttoright);

        inRightToLeft.setAnimationListener(this);
        outRightToLeft.setAnimationListener(this);
        inLeftToRight.setAnimationListener(this);
        outLeftToRight.setAnimationListener(this);
    }

    private void scheduleFlip() {
        // Every touch event, moves included, pushes the next flip to 1500 ms after that event.
        flipHandler.removeCallbacksAndMessages(null);
        flipHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * The two previous-helpers both go back one child; they differ only in which way the
     * animations slide.
     */
    static void showPreviousLeftToRight(ShowTitleView view) {
        view.setInAnimation(view.inLeftToRight);
        view.setOutAnimation(view.outLeftToRight);
        view.callSuperShowPrevious();
    }

    static void clearForward(ShowTitleView view) {
        view.forward = false;
    }

    /**
     * Moves forward one child with the right-to-left slide pair.
     */
    static void showNextRightToLeft(ShowTitleView view) {
        view.setInAnimation(view.inRightToLeft);
        view.setOutAnimation(view.outRightToLeft);
        view.callSuperShowNext();
    }

    static void showPreviousRightToLeft(ShowTitleView view) {
        view.setInAnimation(view.inRightToLeft);
        view.setOutAnimation(view.outRightToLeft);
        view.callSuperShowPrevious();
    }

    /**
     * stop flipping for the ui interaction !
     */
    public final void stopAutoFlip() {
        flipHandler.removeCallbacksAndMessages(null);
    }

    /**
     * restart flipping
     */
    public final void startAutoFlip() {
        // Uses a longer delay than the 1500 ms that follows a touch.
        flipHandler.removeCallbacksAndMessages(null);
        flipHandler.sendEmptyMessageDelayed(0, 3500);
    }

    public final void reset() {
        flipHandler.removeCallbacksAndMessages(null);
        // Pending handler flips are removed first; stopFlipping then stops ViewFlipper's own
        // interval flipping, and finally every child is removed.
        stopFlipping();
        removeAllViews();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // signify the end of a flipping operation
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // An animation that repeats counts as still running.
        animating = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // signify the start of a flipping operation
        animating = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // set initial messages for auto-flipping as soon as it's attached to window
        flipHandler.removeCallbacksAndMessages(null);
        flipHandler.sendEmptyMessageDelayed(0, 3500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // auto switch!
        scheduleFlip();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchX starts at the down point, so a tap without moves gives an offset of 0 and
                // no swipe.
                touchDownX = touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Positive when the finger moved left: a down at 200 and a last move at 150 give
                // 50, so forward is false. touchX starts at the down and follows ACTION_MOVE.
                float offsetX = touchDownX - touchX;
                // A swipe of 30 pixels or less, or one made during an animation, changes nothing
                // beyond the rescheduled flip.
                if (Math.abs(offsetX) > 30 && !animating) {
                    // Moving right, with a down at 100 and a last move at 180, gives -80 and so
                    // forward true.
                    if (offsetX > 0) {
                        forward = false;
                    } else {
                        forward = true;
                    }
                    // remove the handler messages!
                    flipHandler.removeCallbacksAndMessages(null);
                    // Replaces the delayed flip with one handled right away.
                    flipHandler.sendEmptyMessage(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
        }

        // Returns ViewFlipper's own decision, so children still receive touches while this view
        // tracks the gesture.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // auto switch!
        scheduleFlip();
        // Handles gestures that reach this view directly in the same way as onInterceptTouchEvent,
        // writing the same fields.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offsetX = touchDownX - touchX;
                if (Math.abs(offsetX) > 30 && !animating) {
                    if (offsetX > 0) {
                        forward = false;
                    } else {
                        forward = true;
                    }
                    // remove the handler messages!
                    flipHandler.removeCallbacksAndMessages(null);
                    flipHandler.sendEmptyMessage(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
        }
        // Returning true keeps the rest of the gesture coming here, so the up that ends a swipe is
        // delivered.
        return true;
    }

    /**
     * The static helpers cannot use super themselves, so these two wrappers reach ViewFlipper's
     * showPrevious and showNext for them.
     */
    private void callSuperShowPrevious() {
        super.showPrevious();
    }

    private void callSuperShowNext() {
        super.showNext();
    }

}
