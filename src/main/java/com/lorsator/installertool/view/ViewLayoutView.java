/*
 * Pannable, pinch-zoomable surface that draws a list of ViewElements on a background thread and
 * runs an element's action when it is tapped. Gestures update the shared offset and scale fields
 * and call redraw, which sets dirty and starts the render thread if none is running. The thread
 * draws whenever dirty is set and the surface is valid; surfaceDestroyed interrupts it, and the
 * next redraw starts a new one.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.List;

public class ViewLayoutView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private final GestureDetectorCompat gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float offsetX;
    private float offsetY;
    private List<? extends ViewElement> elements = new ArrayList<>();
    private boolean dirty = true;
    private Thread thread;
    /**
     * Created on the constructing thread, so tap actions run later on that thread's looper rather
     * than inside the gesture callback.
     */
    private Handler handler = new Handler();

    public ViewLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                // Every element whose hit test passes gets its action posted, so overlapping
                // elements all fire; raw touch coordinates go in with offset and scale so each
                // element can map them back into its own space.
                for (ViewElement element : elements) {
                    if (element.hitTest(x, y, offsetX, offsetY, scaleX, scaleY)) {
                        if (element.action != null) {
                            handler.post(element.action);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolling is ignored mid-pinch so zooming does not also pan.
                if (scaleDetector.isInProgress()) return false;
                // distanceX is the previous position minus the current one, so dragging a finger
                // 10px to the right gives -10 and raises offsetX by 10, moving the content with
                // the finger.
                offsetX -= distanceX;
                offsetY -= distanceY;
                redraw();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Both axes use the same factor, so zoom stays uniform; a factor of 1.1 on scale
                // 1.0 gives 1.1, then 1.21 after another such event.
                scaleX *= detector.getScaleFactor();
                scaleY *= detector.getScaleFactor();
                redraw();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Applies the first factor at once instead of waiting for the next move event.
                onScale(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    public List<? extends ViewElement> getElements() {
        return elements;
    }

    public void redraw() {
        dirty = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Both detectors see every event; returning true keeps the rest of the gesture coming even
        // though onDown returns false.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void run() {
        // surfaceDestroyed interrupts the thread to stop drawing
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (this) {
                if (dirty
                        && getHolder().getSurface() != null
                        && getHolder().getSurface().isValid()) {
                    long start = SystemClock.elapsedRealtime();
                    Canvas canvas = null;
                    try {
                        canvas = getHolder().lockCanvas();
                        if (elements != null) {
                            // Clearing to transparent lets whatever is beneath the translucent
                            // surface show through.
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            // Translating before scaling means an element point (10, 10) with
                            // offset (50, 20) and scale 2 lands on screen at (70, 40).
                            canvas.translate(offsetX, offsetY);
                            canvas.scale(scaleX, scaleY);
                            for (ViewElement element : elements) {
                                element.draw(canvas);
                            }
                        }
                        // Reached only after a complete draw; if drawing throws, dirty stays set
                        // and the loop tries again.
                        dirty = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The surface may have become invalid during drawing, in which case
                        // posting is skipped.
                        if (canvas != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    public void setElements(List<? extends ViewElement> elements) {
        this.elements = elements;
        redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Placing the surface on top with a translucent format lets cleared areas show the views
        // beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("ViewLayoutView", format + "+" + width + "+" + height);
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            dirty = false;
            if (thread != null) {
                thread.interrupt();
                // Clearing the reference lets the next redraw, for example after the surface is
                // recreated, start a new thread.
                thread = null;
            }
        }
    }

    public static abstract class ViewElement {
        public Runnable action;

        /**
         * Receives the raw touch point plus the view's current offset and scale; true means the
         * tap lands on this element.
         */
        protected abstract boolean hitTest(float x, float y, float scrollX, float scrollY, float scaleX, float scaleY);

        protected abstract boolean draw(Canvas canvas);
    }
}
