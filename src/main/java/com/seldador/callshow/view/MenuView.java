/*
 * Draws a translucent overlay on a SurfaceView placed above the window. The overlay has a top and
 * a bottom banner that slide in from the screen edges, and four quarter-screen tiles that fly in
 * from the corners to form a menu. The UI thread only sets flags (showMenu, hideMenu, touches) and
 * texts. A render thread, started in surfaceCreated and stopped and joined in surfaceDestroyed,
 * reads those flags, moves the pieces a step per frame and posts frames. surfaceChanged must run
 * before anything shows, because it sizes and fills every bitmap, resets positions and then draws
 * any texts already set. With the menu open, a tap becomes a quadrant index for the
 * OnIndexChangedListener; with it closed, a tap toggles the banners.
 */
package com.seldador.callshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seldador.callshow.R;

/**
 * 调整菜单视图
 * 
 */
public class MenuView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Bitmap topBanner;
    private Bitmap bottomBanner;
    private Bitmap tileBitmap1;
    private Bitmap tileBitmap2;
    private Bitmap tileBitmap3;
    private Bitmap tileBitmap4;

    /**
     * Set in surfaceChanged. centerX and centerY are half the size plus 2, and the same values
     * split taps into quadrants.
     */
    private float width;
    private float height;
    private float centerX;
    private float centerY;

    /**
     * One tenth of the surface height. Both banner bitmaps use it, and each banner step is a
     * fraction of it.
     */
    private float bannerHeight;

    /**
     * The top banner starts hidden at topY = -bannerHeight and rests at 0 or just past it when
     * shown. The bottom banner mirrors it, starting at height.
     */
    private float topX;
    private float topY;
    private float bottomX;
    private float bottomY;

    /**
     * Top-left corner of each tile bitmap. Tile 1 is top-left, tile 2 bottom-left, tile 3
     * top-right and tile 4 bottom-right, and each starts fully off screen beyond its corner.
     */
    private float tile1X;
    private float tile1Y;
    private float tile2X;
    private float tile2Y;
    private float tile3X;
    private float tile3Y;
    private float tile4X;
    private float tile4Y;
    private Rect bounds;

    private Paint overlayPaint;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * The only volatile flag; clearing it ends the render loop.
     */
    private volatile boolean running = false;
    private Thread renderThread;
    /**
     * One-shot request for a frame, cleared after each pass of the render loop.
     */
    private boolean drawPending = false;
    /**
     * expanding and collapsing mark tile motion in progress. menuOpen turns true only when an
     * expansion finishes and false only when a collapse finishes.
     */
    private boolean expanding = false;
    private boolean collapsing = false;
    private boolean menuOpen = false;
    /**
     * bannerAnimating requests banner frames. bannerDown is the target: true slides the banners
     * in, false slides them out.
     */
    private boolean bannerAnimating = false;
    private boolean bannerDown = false;
    private OnIndexChangedListener listener;
    private Canvas canvas;

    /**
     * Each moving frame divides the full distance by currentSpeed and then raises it by speedStep,
     * so the steps shrink: 1/3, 1/5, 1/7 of the distance and so on, easing out.
     */
    private float speedStep = 2f;
    private float baseSpeed = 3;
    private float currentSpeed = baseSpeed;
    private int[] textIds;
    private String titleText;
    private int titleResId;
    private int bottomInfoResId;

    private SurfaceHolder holder;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        holder = getHolder();
        holder.addCallback(this);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.BLACK);
        // Black at alpha 70 of 255 gives tiles and banners a dark, see-through fill.
        overlayPaint.setAlpha(70);

        // Adds bitmap filtering and fake bold to every draw on the surface canvas, and clears no
        // flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

        // With the surface above the window and a translucent format, cleared pixels show the
        // window beneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void drawTitle() {
        // Does nothing until surfaceChanged has created topBanner, and a nonzero titleResId takes
        // precedence over titleText. The text is drawn onto the existing pixels, so a second title
        // lands over the first until surfaceChanged rebuilds the bitmap.
        if (topBanner != null && (titleResId != 0 || titleText != null)) {
            if (titleResId != 0) {
                titleText = getResources().getString(titleResId);
            }
            Paint paint = new Paint();
            paint.setTextSize(20);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // to get text size.
            Rect rect = new Rect();
            paint.getTextBounds(titleText, 0, titleText.length(), rect);
            float textHeight = rect.height();
            float textWidth = paint.measureText(titleText);

            Canvas canvas = new Canvas(topBanner);
            // Centred horizontally, with the baseline a quarter of the text height below the
            // banner's middle: bannerHeight 80 and text height 16 give y = 44.
            canvas.drawText(titleText, width / 2 - textWidth / 2, bannerHeight / 2 + textHeight / 4, paint);
        }
    }

    private void drawBottomInfo() {
        // Waits for bottomBanner and a resource id, which initMenu supplies.
        if (bottomBanner != null && bottomInfoResId != 0) {
            String info = getResources().getString(bottomInfoResId);

            Paint paint = new Paint();
            paint.setTextSize(18);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // to get text size.
            Rect rect = new Rect();
            paint.getTextBounds(info, 0, info.length(), rect);
            float textHeight = rect.height();
            float textWidth = paint.measureText(info);

            Canvas canvas = new Canvas(bottomBanner);
            canvas.drawText(info, width / 2 - textWidth / 2, bannerHeight / 2 + textHeight / 4, paint);
        }
    }

    private void drawTiles() {
        // Needs exactly four ids and the tile bitmaps. textIds[i] is drawn onto tileBitmap(i+1).
        if (textIds != null && textIds.length == 4 && tileBitmap1 != null) {
            String tile1Text = getResources().getString(textIds[0]);
            String tile2Text = getResources().getString(textIds[1]);
            String tile3Text = getResources().getString(textIds[2]);
            String tile4Text = getResources().getString(textIds[3]);
            Paint paint = new Paint();
            paint.setTextSize(23);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);

            Canvas canvas = new Canvas(tileBitmap1);
            // centerX / 2 is a quarter of the width plus 1, about the middle of a tile half the
            // width wide. Width 480 gives tiles 240 wide and a text centre at x 121. The baseline
            // sits at centerY / 2, about mid-height.
            canvas.drawText(tile1Text, (centerX / 2 - paint.measureText(tile1Text) / 2), centerY / 2, paint);

            canvas = new Canvas(tileBitmap2);
            canvas.drawText(tile2Text, (centerX / 2 - paint.measureText(tile2Text) / 2), centerY / 2, paint);

            canvas = new Canvas(tileBitmap3);
            canvas.drawText(tile3Text, (centerX / 2 - paint.measureText(tile3Text) / 2), centerY / 2, paint);

            canvas = new Canvas(tileBitmap4);
            canvas.drawText(tile4Text, (centerX / 2 - paint.measureText(tile4Text) / 2), centerY / 2, paint);
        }
    }

    public final void hideMenu() {
        // Unlike showMenu, this does not reset currentSpeed.
        collapsing = true;
    }

    public final void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题文本
     * 
     * @param text 标题文本
     */
    public final void setMenuTitle(String text) {
        titleText = text;
        drawTitle();
    }

    /**
     * 设置文本编号
     * 
     * @param textIds
     */
    public final void setMenuItems(int[] textIds) {
        // An array of any other length is ignored and the previous items stay. A null array throws
        // on the length check.
        if (textIds.length == 4) {
            this.textIds = textIds;
            drawTiles();
        }
    }

    /**
     * 菜单是否打开
     * 
     * @return
     */
    public final boolean isMenuShowing() {
        // Reports only the finished state: during an expansion it still returns false, and during
        // a collapse it still returns true.
        return menuOpen;
    }

    public final void initMenu() {
        this.bottomInfoResId = R.string.bottom_info;
        drawBottomInfo();
    }

    /**
     * 打开或关闭菜单
     */
    public final void showMenu() {
        // Works as a toggle, picking the direction from menuOpen. A call during an expansion just
        // sets expanding again.
        currentSpeed = baseSpeed;
        if (!menuOpen) {
            expanding = true;
        } else {
            collapsing = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (menuOpen) {
                    // when tile click!
                    if (listener != null) {
                        float x = event.getX();
                        float y = event.getY();
                        // Taps split at centerX and centerY: 0 is top-left, 1 top-right, 2
                        // bottom-left and 3 bottom-right. The top-right area shows tileBitmap3
                        // (textIds[2]) and the bottom-left area shows tileBitmap2 (textIds[1]).
                        if (x < centerX) {
                            if (y < centerY) {
                                listener.onIndexChanged(0);
                            } else {
                                listener.onIndexChanged(2);
                            }
                        } else {
                            if (y < centerY) {
                                listener.onIndexChanged(1);
                            } else {
                                listener.onIndexChanged(3);
                            }
                        }
                    }
                } else {
                    // With the menu closed, a tap flips the banner target and restarts the banner
                    // animation from the base speed.
                    bannerDown = !bannerDown;
                    currentSpeed = baseSpeed;
                    bannerAnimating = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void run() {
        while (running) {
            // While none of these flags is set, the loop only polls every 100 ms and posts
            // nothing, so the last posted frame stays on screen, such as the banners at rest.
            if (drawPending || expanding || collapsing || bannerAnimating) {
                // lockCanvas can return null when the surface is not ready. That pass then draws
                // nothing, but it still sleeps and clears drawPending.
                canvas = holder.lockCanvas();

                // clear last frame
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.setDrawFilter(drawFilter);

                    // Banners and tiles are never drawn in the same frame, so the banners vanish
                    // while tiles move or the menu is open. With only drawPending set, the frame is
                    // just cleared.
                    if (!expanding && !collapsing && !menuOpen) {
                        /*
                         * draw the banners
                         */
                        if (bannerAnimating) {
                            // up banner animation
                            if (bannerDown) {
                                // Sliding in with bannerHeight 80, topY goes -80, -53.3, -37.3,
                                // -25.9, -17.0, -9.7, -3.6, 1.7 over seven frames. The eighth
                                // frame finds topY >= 0, ends the animation and draws the banners
                                // where they are.
                                if (topY < 0) {
                                    topY = topY + bannerHeight / currentSpeed;
                                    bottomY = bottomY - bannerHeight / currentSpeed;

                                    currentSpeed = currentSpeed + speedStep;
                                } else {
                                    bannerAnimating = false;
                                    currentSpeed = baseSpeed;
                                }
                            } else {
                                // Sliding out mirrors this until topY reaches -bannerHeight, with
                                // the bottom banner moving down by the same steps.
                                if (topY > -bannerHeight) {
                                    topY = topY - bannerHeight / currentSpeed;
                                    bottomY = bottomY + bannerHeight / currentSpeed;

                                    currentSpeed = currentSpeed + speedStep;
                                } else {
                                    bannerAnimating = false;
                                    currentSpeed = baseSpeed;
                                }
                            }

                            // The banners are drawn on the ending frame too, so that final
                            // position is what stays on screen.
                            if (topBanner != null && bottomBanner != null) {
                                canvas.drawBitmap(topBanner, topX, topY, null);
                                canvas.drawBitmap(bottomBanner, bottomX, bottomY, null);
                            }
                        }
                    } else {
                        // draw the tiles
                        if (expanding) {
                            // expand animation
                            if (tile1X < 0 && tile1Y < 0 && tile2X < 0 && tile2Y > centerY
                                    && tile3X > centerX && tile3Y < 0 && tile4X > centerX && tile4Y > centerY) {
                                // lt tile
                                tile1X = tile1X + centerX / currentSpeed;
                                // Moves while every tile is still short of its corner. For height
                                // 800 (centerY 402), tile1Y goes -400, -266, -185.6, -128.2,
                                // -83.5, -47.0, -16.0, 10.8. X moves by the same fractions of
                                // centerX, so all tiles arrive on the same frame.
                                tile1Y = tile1Y + centerY / currentSpeed;

                                // lb tile
                                tile2X = tile2X + centerX / currentSpeed;
                                tile2Y = tile2Y - centerY / currentSpeed;

                                // rt tile
                                tile3X = tile3X - centerX / currentSpeed;
                                tile3Y = tile3Y + centerY / currentSpeed;

                                // rb tile
                                tile4X = tile4X - centerX / currentSpeed;
                                tile4Y = tile4Y - centerY / currentSpeed;
                            } else {
                                // Reached on the frame after a tile crosses its limit. That frame
                                // still draws the tiles at their last positions.
                                expanding = false;
                                menuOpen = true;
                            }
                        } else if (collapsing) {
                            // collapse animation
                            if (tile1X > -centerX && tile1Y > -centerY && tile2X > -centerX && tile2Y < height
                                    && tile3X < width && tile3Y > -centerY && tile4X < width && tile4Y < height) {
                                // lt tile
                                tile1X = tile1X - centerX / currentSpeed;
                                // Runs until any tile passes its off-screen limit, about one tile
                                // size beyond its edges.
                                tile1Y = tile1Y - centerY / currentSpeed;

                                // lb tile
                                tile2X = tile2X - centerX / currentSpeed;
                                tile2Y = tile2Y + centerY / currentSpeed;

                                // rt tile
                                tile3X = tile3X + centerX / currentSpeed;
                                tile3Y = tile3Y - centerY / currentSpeed;

                                // rb tile
                                tile4X = tile4X + centerX / currentSpeed;
                                tile4Y = tile4Y + centerY / currentSpeed;
                            } else {
                                collapsing = false;
                                menuOpen = false;
                                // show the banners again
                                if (bannerDown) {
                                    // bannerDown is still true and topY is already at rest, so the
                                    // first banner frame just redraws the banners in place and
                                    // ends.
                                    bannerAnimating = true;
                                }
                            }
                        }

                        // draw the tiles if all not empty!
                        if (tileBitmap1 != null && tileBitmap2 != null && tileBitmap3 != null && tileBitmap4 != null) {
                            // Once the menu is open and no flag is set, no more frames are posted
                            // and these tiles stay on screen.
                            canvas.drawBitmap(tileBitmap1, tile1X, tile1Y, null);
                            canvas.drawBitmap(tileBitmap2, tile2X, tile2Y, null);
                            canvas.drawBitmap(tileBitmap3, tile3X, tile3Y, null);
                            canvas.drawBitmap(tileBitmap4, tile4X, tile4Y, null);
                        }
                    }
                    holder.unlockCanvasAndPost(canvas);
                }

                // Caps the loop at about 20 frames a second. The sleep follows the post, so
                // surfaceDestroyed also waits for it.
                try {
                    // animation speed control!
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                drawPending = false;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs before the first frame and again on every size change. All bitmaps are recreated and
     * every piece returns to its off-screen start, while flags other than the three set at the end
     * keep their values.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
        // A 480x800 surface gives centerX 242, centerY 402 and bannerHeight 80.
        centerX = width / 2 + 2;
        centerY = height / 2 + 2;
        bannerHeight = height / 10f;
        // create the bitmaps!
        topBanner = Bitmap.createBitmap((int) width, (int) bannerHeight, Bitmap.Config.ARGB_8888);
        bottomBanner = Bitmap.createBitmap((int) width, (int) bannerHeight, Bitmap.Config.ARGB_8888);
        // The cast binds before the division, so a width of 481 gives tiles 240 pixels wide.
        tileBitmap1 = Bitmap.createBitmap((int) width / 2, (int) height / 2, Bitmap.Config.ARGB_8888);
        tileBitmap2 = Bitmap.createBitmap((int) width / 2, (int) height / 2, Bitmap.Config.ARGB_8888);
        tileBitmap3 = Bitmap.createBitmap((int) width / 2, (int) height / 2, Bitmap.Config.ARGB_8888);
        tileBitmap4 = Bitmap.createBitmap((int) width / 2, (int) height / 2, Bitmap.Config.ARGB_8888);

        // fill four tiles with dark color!
        bounds = new Rect(0, 0, (int) width / 2, (int) height / 2);
        Canvas canvas = new Canvas(tileBitmap1);
        canvas.drawRect(bounds, overlayPaint);
        canvas = new Canvas(tileBitmap2);
        canvas.drawRect(bounds, overlayPaint);
        canvas = new Canvas(tileBitmap3);
        canvas.drawRect(bounds, overlayPaint);
        canvas = new Canvas(tileBitmap4);
        canvas.drawRect(bounds, overlayPaint);

        // fill banner with dark color
        canvas = new Canvas(topBanner);
        bounds = new Rect(0, 0, (int) width, (int) bannerHeight);
        canvas.drawRect(bounds, overlayPaint);
        canvas = new Canvas(bottomBanner);
        canvas.drawRect(bounds, overlayPaint);

        // reset positions for motion
        topX = 0;
        topY = -bannerHeight;
        bottomX = 0;
        bottomY = height;

        // Each tile starts one tile size beyond its corner; for 480x800, tile 1 starts at
        // (-240,-400).
        tile1X = -width / 2f;
        tile1Y = -height / 2f;
        tile2X = -width / 2f;
        tile2Y = height;
        tile3X = width;
        tile3Y = -height / 2f;
        tile4X = width;
        tile4Y = height;

        // Texts set earlier through setMenuItems, setMenuTitle or initMenu were skipped while the
        // bitmaps were null. They are drawn here onto the new bitmaps.
        drawTiles();

        drawTitle();

        drawBottomInfo();

        // draw first time
        drawPending = true;
        // Forces the first frame and starts the banners sliding in from their hidden start.
        bannerAnimating = true;
        bannerDown = true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        // One render thread per surface. surfaceDestroyed waits for it to end.
        renderThread = new Thread(this);
        renderThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            // Blocks the caller until the loop sees running false, which takes up to one 50 or 100
            // ms sleep plus a frame. After this returns, no lockCanvas happens on the destroyed
            // surface.
            renderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
