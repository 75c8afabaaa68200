/*
 * Draws a bent line from a start point through one middle anchor to an end point, marks both ends
 * with small circles, and loops a short glowing piece along the line. animatePath stores the end
 * points, adds the two segments to the shared path and starts a ValueAnimator. Each animator
 * update writes the progress field and invalidates the view. onDraw then cuts the glowing piece
 * out at that fraction of the measured path length. The animator is cancelled when the view leaves
 * the window and started again when it comes back. Until animatePath runs, the path is empty and
 * both circles sit at (0,0).
 */
package com.lorsator.installertool.apStorage.HomeFragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class AnimatedPathView extends View {

    private Path path = new Path();
    private Paint thinPaint;
    private Paint mainPaint;
    private Paint glowPaint;
    private Path segmentPath = new Path();
    private PathMeasure pathMeasure = new PathMeasure();

    private float progress;
    private float startX, startY, endX, endY;
    private Context context;
    private ValueAnimator anim;

    public AnimatedPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The BlurMaskFilter on glowPaint needs software rendering on hardware-accelerated views,
        // so the whole view is drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 初始化3條線
        thinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinPaint.setStyle(Paint.Style.STROKE);
        // All three paints use the same colour and differ only in width: 1dp for the end circles,
        // 2dp for the full line and 4dp for the moving glow.
        thinPaint.setStrokeWidth(dpToPx(this.context, 1));
        thinPaint.setColor(resolveColor(2131099950));
        // 初始化3條線 mainPaint
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(dpToPx(this.context, 2));
        mainPaint.setColor(resolveColor(2131099950));

        // 畫動畫線 glowPaint
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(dpToPx(this.context, 4));
        //設置陰影濾鏡
        glowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));
        glowPaint.setColor(resolveColor(2131099950));
    }

    // Helper 方法：把 dp 轉換為 px
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1dp at density
        // 2.75 gives 2.75 + 0.5 = 3.25, which becomes 3px.
        return (int) (dp * density + 0.5f);
    }

    // Helper 方法：解析顏色
    public int resolveColor(int colorResId) {
        // Uses the view's own context. ContextCompat.getColor throws Resources.NotFoundException
        // if the id is not a colour resource.
        return ContextCompat.getColor(getContext(), colorResId);
    }

    public void animatePath(float startX, float startY, float endX, float endY, float midX, float midY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;

        // The line is two straight segments, start to mid to end. The mid point bends the line but
        // is not stored, so only the two ends get circles.
        path.moveTo(startX, startY);
        // 建立傳入的錨點
        path.lineTo(midX, midY);
        path.lineTo(endX, endY);

        // Cancelling the earlier animator keeps two animators from writing progress at the same
        // time.
        if (anim != null) {
            anim.cancel();
        }
        // The value stops at 0.93 because onDraw adds a 0.07 length fraction. At the top of each
        // cycle the piece ends exactly at the path end (0.93 + 0.07 = 1.0) instead of shrinking
        // against it.
        anim = ValueAnimator.ofFloat(0f, 0.93f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This runs on the UI thread for each frame, and invalidate makes onDraw pick up
                // the new fraction.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.setDuration(3000); // 動畫時長
        // With INFINITE repeats in the default restart mode, each 3-second cycle jumps back to the
        // start of the line.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports isStarted as false, so a view that was detached and
        // attached again restarts its loop from 0.
        if (anim != null && !anim.isStarted()) {
            anim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops frame updates from invalidating a view that is no longer on
        // screen.
        if (anim != null) {
            anim.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 繪製線
        canvas.drawPath(path, mainPaint);
        //繪製起始點
        canvas.drawCircle(startX, startY, dpToPx(this.context, 1), thinPaint);
        //繪製終點
        canvas.drawCircle(endX, endY, dpToPx(this.context, 1), thinPaint);

        // 繪製動畫線配置
        segmentPath.reset();
        // forceClosed is false, so the length covers only the open bent line and not a closing
        // edge back to the start.
        pathMeasure.setPath(path, false);
        float pathLength = pathMeasure.getLength();
        // Example: a path 500px long at progress 0.5 gives a piece from 250px to 285px.
        float segmentLength = 0.07f; // 動畫線段長度比例
        pathMeasure.getSegment(progress * pathLength,
                (progress + segmentLength) * pathLength,
                segmentPath, true);

        // 繪製動畫線
        canvas.drawPath(segmentPath, glowPaint);
    }
}
