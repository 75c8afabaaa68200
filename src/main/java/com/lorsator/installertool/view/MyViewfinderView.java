/*
 * Scanner overlay for the barcode library's ViewfinderView that treats the whole view as the
 * framing area: it dims a 50 px border, draws accent-colored corner marks and a wave bitmap that
 * sweeps up and down. While the view has a nonzero size, refreshSizes rebuilds framingRect and an
 * endlessly repeating ValueAnimator whose updates store the line position and post to
 * RedrawHandler, which invalidates the view. onSizeChanged builds the corner path once framingRect
 * exists, and onDraw draws nothing before that. Detaching cancels the animator; restart starts it
 * again.
 */
package com.lorsator.installertool.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.lang.ref.WeakReference;

/**
 * Customized viewfinder view with an animated scan line and corner marks.
 */
public final class MyViewfinderView extends ViewfinderView {
    /**
     * Holds the view only weakly, so a queued redraw message does not keep a detached view alive;
     * any message, whatever its what code, just invalidates the view.
     */
    public static class RedrawHandler extends Handler {
        private MyViewfinderView view;
        private final WeakReference<MyViewfinderView> viewRef;

        public RedrawHandler(final MyViewfinderView viewfinderView) {
            viewRef = new WeakReference<MyViewfinderView>(viewfinderView);
        }

        @Override
        public void handleMessage(final Message m) {
            (view = viewRef.get()).invalidate();
        }
    }

    // draw the corner bounder
    private Path cornerPath;
    // draw scan line
    private ValueAnimator scanAnimator;
    /**
     * Vertical center of the scan line in pixels, written by the animator and read in onDraw.
     */
    private int scanLineY;
    private final float cornerStrokeWidth;
    private RedrawHandler redrawHandler = new RedrawHandler(this);

    public MyViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cornerStrokeWidth = InstallerUtils.dpToPx(context, 2.66f);
    }

    private void drawScanLine(int lineYCoordinate, Canvas canvas) {
        // The line starts at 20% of the frame width, with integer division first: width 1080 gives
        // 1080/10*2 = 216, and dst ends at 216 + 648 = 864, a band over the middle 60%.
        final int rectCenterLeft = framingRect.left + framingRect.width() / 10 * 2;
        int colorTransparent = Color.TRANSPARENT;
        int colorEdge = getContext().getColor(R.color.accent);
        // Fades from transparent 25 px above the line to the accent color 25 px below it, applied
        // through paint when the bitmap is drawn.
        LinearGradient linearGradient = new LinearGradient(
            rectCenterLeft,
            lineYCoordinate - 25,
            rectCenterLeft,
            lineYCoordinate + 25,
            new int[]{colorTransparent, colorEdge},
            null,
            Shader.TileMode.CLAMP
        );
        RadialGradient radialGradiant = new RadialGradient(
            framingRect.width() / 2,
            lineYCoordinate + 200,
            framingRect.width() / 2,
            new int[]{colorEdge, colorTransparent},
            null,
            Shader.TileMode.CLAMP
        );
        paint.setShader(linearGradient);
        paint.setStyle(Paint.Style.FILL);
        Bitmap scanBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.wave);
        Rect src = new Rect(0, 0, scanBmp.getWidth(), scanBmp.getHeight());
        int scanLineHeightSize = InstallerUtils.dpToPx(getContext(), 2.0f);
        // The bitmap is stretched into this rectangle, 2 dp above and below the line center.
        Rect dst = new Rect(rectCenterLeft, lineYCoordinate - scanLineHeightSize, framingRect.width() / 10 * 6 + rectCenterLeft, lineYCoordinate + scanLineHeightSize);
        canvas.drawBitmap(scanBmp, src, dst, paint);
    }

    @Override
    protected void refreshSizes() {
        // A zero-size view leaves framingRect null, which makes onDraw and the corner path in
        // onSizeChanged skip.
        if (getWidth() == 0 || getHeight() == 0) return;
        framingRect = new Rect(0, 0, getWidth(), getHeight());
        cancelAnimation();
        // The line travels between 100 px inside the top and bottom edges; the old animator was
        // cancelled just before, so only one drives redraws.
        scanAnimator = ValueAnimator.ofInt(framingRect.top + 100, framingRect.bottom - 100);
        // Six milliseconds per pixel of travel: a 1000 px tall view sweeps 100 to 900, 800 px, in
        // 4800 ms; abs keeps the duration non-negative when the view is under 200 px tall.
        scanAnimator.setDuration(Math.abs((framingRect.bottom - 100 - (framingRect.top + 100)) * 6));
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanLineY = (int) animation.getAnimatedValue();
                redrawHandler.sendEmptyMessage(0);
            }
        });
        scanAnimator.start();
    }

    /**
     * Resumes scanning after the animator was cancelled, for instance by onDetachedFromWindow: it
     * rebuilds the frame and animator and forces one redraw.
     */
    public void restart() {
        if (redrawHandler == null) {
            redrawHandler = new RedrawHandler(this);
        }
        refreshSizes();
        redrawHandler.sendEmptyMessage(0);
    }

    public void cancelAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (framingRect == null) {
            return;
        }
//refresh scanner
        drawScanLine(scanLineY, canvas);
// light and dark cover background
        paint.setShader(null);
        paint.setColor(Color.parseColor("#7f121212"));
        paint.setStyle(Paint.Style.STROKE);
        // The 100 px stroke is centered on the frame edge, so only its inner 50 px half is
        // visible, the band the corner marks sit on.
        paint.setStrokeWidth(100f);
        canvas.drawRect(0, 0, framingRect.right, framingRect.bottom, paint);
// corners
        paint.reset();
        paint.setColor(getContext().getColor(R.color.accent));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.cornerStrokeWidth);
        canvas.drawPath(this.cornerPath, paint);
        // redraw the inner area after 80 ms
        postInvalidateDelayed(80L, framingRect.left + 50, framingRect.top + 50, framingRect.right - 50, framingRect.bottom - 50);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    /**
     * Recomputes the frame and animator first, then draws four L-shaped corners with 50 px arms,
     * each inset 50 px from its edges; e.g. the top-left one runs from (50,100) up to (50,50) and
     * right to (100,50).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshSizes();
        if (framingRect == null) {
            return;
        }
        cornerPath = new Path();
        cornerPath.moveTo(50, 100);
        cornerPath.lineTo(50, 50);
        cornerPath.lineTo(100, 50);
        cornerPath.moveTo(framingRect.right - 100, 50);
        cornerPath.lineTo(framingRect.right - 50, 50);
        cornerPath.lineTo(framingRect.right - 50, 100);
        cornerPath.moveTo(framingRect.right - 50, framingRect.bottom - 100);
        cornerPath.lineTo(framingRect.right - 50, framingRect.bottom - 50);
        cornerPath.lineTo(framingRect.right - 100, framingRect.bottom - 50);
        cornerPath.moveTo(50, framingRect.bottom - 100);
        cornerPath.lineTo(50, framingRect.bottom - 50);
        cornerPath.lineTo(100, framingRect.bottom - 50);
    }
}
