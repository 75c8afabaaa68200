// Stand-in for the library NewbieGuide (com.app.hubert.guide, not served by the registry): the overlay view.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

/**
 * Full-size overlay for one {@link GuidePage}: dims everything, leaves the highlighted areas clear
 * and shows the page's layout on top. It takes every touch; with everywhereCancelable a tap closes
 * the page.
 */
class GuideLayout extends FrameLayout {

    private static final int BACKGROUND_COLOR = 0xb2000000;

    private final GuidePage page;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final RectF rect = new RectF();

    GuideLayout(Context context, GuidePage page, Runnable onDismiss) {
        super(context);
        this.page = page;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (page.getLayoutRes() != 0) {
            LayoutInflater.from(context).inflate(page.getLayoutRes(), this, true);
        }
        if (page.isEverywhereCancelable()) {
            setOnClickListener(v -> onDismiss.run());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(BACKGROUND_COLOR);
        // Highlights are in screen coordinates; move them into this view's.
        getLocationOnScreen(location);
        for (HighLight highLight : page.getHighLights()) {
            rect.set(highLight.getRectF());
            rect.offset(-location[0], -location[1]);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            Math.max(rect.width(), rect.height()) / 2, clearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, clearPaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clearPaint);
                    break;
                default:
                    canvas.drawRect(rect, clearPaint);
                    break;
            }
        }
        canvas.restoreToCount(saved);
    }
}
