// Stand-in for the library NewbieGuide (com.app.hubert.guide, not served by the registry): only the members this app calls.
package com.app.hubert.guide.model;

import android.graphics.RectF;

/**
 * One area left clear in the dimmed guide overlay, in screen coordinates.
 */
public final class HighLight {

    public enum Shape {
        CIRCLE,
        RECTANGLE,
        OVAL,
        ROUND_RECTANGLE
    }

    private final RectF rectF;
    private final Shape shape;
    private final int round;

    HighLight(RectF rectF, Shape shape, int round) {
        this.rectF = rectF;
        this.shape = shape;
        this.round = round;
    }

    public RectF getRectF() {
        return rectF;
    }

    public Shape getShape() {
        return shape;
    }

    /** Corner radius in px for {@link Shape#ROUND_RECTANGLE}. */
    public int getRound() {
        return round;
    }
}
