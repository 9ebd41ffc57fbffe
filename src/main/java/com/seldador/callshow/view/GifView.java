/*
 * Shows an animated image by keeping one decoded frame bitmap and drawing it at the top-left
 * corner. load fills the GifDecoder from a stream and takes its first frame. A background thread,
 * started on each attach, then loops: it requests a redraw, sleeps for the decoder's delay and
 * moves to the next frame. The volatile running flag and thread reference let stop, detach or a
 * newer attach end that loop from the UI thread.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView implements Runnable {
    private Bitmap currentFrame;
    private GifDecoder decoder = new GifDecoder();
    /**
     * While this is false, onDraw paints nothing, so stop both ends the frame loop and blanks the
     * view.
     */
    private volatile boolean running = true;
    private volatile Thread frameThread;
    
    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void stop(){
        running = false;
    }
    
    public final void load(InputStream is){
        if (decoder == null) {
            decoder = new GifDecoder();
        }
        decoder.read(is);
        currentFrame = decoder.getFrame();
    }
    
    public final void release(){
        // Only the decoder is stopped. running is left as it is, so the frame thread keeps looping
        // until stop or detach.
        if (decoder != null) {
            decoder.stop();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set again here so a view that was stopped or detached animates after re-attach. Each
        // attach starts a new thread, and the one before ends at its next loop check.
        running = true;
        frameThread = new Thread(this);
        frameThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so no drawable set through ImageView is painted.
        if (currentFrame != null && running) {
            canvas.drawBitmap(currentFrame, 0, 0, null);
        }
    }

    public void run() {
        while (running && frameThread == Thread.currentThread()) {
            // Exceptions from the redraw request, the sleep or the decoder are swallowed. The loop
            // goes on for as long as running is set and this thread is still the current one.
            try {
                postInvalidate();
                Thread.sleep(decoder.getDelay());
                currentFrame = decoder.nextFrame();
            } catch (Exception e) {
            }
        }
    }

}
