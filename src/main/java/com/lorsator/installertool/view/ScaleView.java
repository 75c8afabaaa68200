/*
 * Pans and pinch-zooms its child views by rewriting their layout params rather than applying a
 * transform. One-finger drags shift each child's margins by the finger's movement and clamp them
 * to this view's bounds. Two-finger gestures go to a ScaleGestureDetector, whose onScale callback
 * multiplies each child's width, height and margins. Exact float positions and sizes are kept per
 * child in view tags, so int rounding does not pile up across events. refresh is the one place
 * where a pending offset or scale factor is applied and then reset, so each touch event adds only
 * its own change.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsator.installertool.R;

public class ScaleView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Called with each child after a drag moves it; scaling alone does not call it.
     */
    public interface OnMoveListener{
        void onMove(View view);
    }

    /**
     * Total zoom across all pinches, kept strictly between 0.5 and 10 by onScale.
     */
    private float scale = 1.0f;

    private ScaleGestureDetector detector;

    /**
     * Movement since the previous touch event, as previous minus current position, so a finger
     * moving right by 10 px gives -10; refresh sets it back to zero after use.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Last single-finger position; zero means the current drag has no previous point yet.
     */
    private int downX;
    private int downY;

    /**
     * Ratio for one scale event, taken from the detector, applied once by scaleChildren and then
     * reset to 1.
     */
    private float scaleFactor = 1.0f;

    /**
     * True between onScaleBegin and onScaleEnd; refresh uses it to pick scaling over clamping.
     */
    private boolean scaling = false;

    /**
     * Where the current gesture went down, used to decide when a move turns into a drag to
     * intercept.
     */
    private int interceptDownX;
    private int interceptDownY;

    private OnMoveListener moveListener;

    public ScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * Applies whichever change is pending, then resets the factor and offsets so the next call
     * does not apply them a second time.
     */
    private void refresh(){
        if(scaling){
            scaleChildren();
        }else{
            clampChildren();
        }
        scaleFactor = 1.0f;
        offsetX = 0;
        offsetY = 0;
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        detector = new ScaleGestureDetector(getContext(), this);
    }

    // Moves each child by the current drag offset, keeping it within this view's bounds
    private void clampChildren(){
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            View view = getChildAt(i);
            int childWidth = view.getWidth();
            int childHeight = view.getHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Stores a copy of the child's layout params the first time it is positioned.
            if(view.getTag(R.id.tag_mark_layout_params) == null){
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lp);
                view.setTag(R.id.tag_mark_layout_params, layoutParams);
            }
            float top;
            float left;
            // The float tag holds the unrounded position; without it, the start is the current
            // margin. Subtracting the offset makes the child follow the finger: a stored left of
            // 100 with offsetX -10 gives 110.
            if(view.getTag(R.id.tag_lm_lp_top) == null){
                top = lp.topMargin * 1.0f;
            }else{
                top = (float) view.getTag(R.id.tag_lm_lp_top) - this.offsetY;
            }
            if(view.getTag(R.id.tag_lm_lp_left) == null){
                left = lp.leftMargin * 1.0f;
            }else{
                left = (float) view.getTag(R.id.tag_lm_lp_left) - this.offsetX;
            }
            // A child no wider than this view stays fully inside it: with width 1000 and a child
            // of 400, a left of 700 becomes 600. A wider child must cover the whole view: with a
            // child of 1500, a left of 100 becomes 0 and -600 becomes -500.
            if(childWidth <= getWidth()){
                if(left < 0){
                    left = 0;
                }
                if(left + childWidth > getWidth()){
                    left = getWidth() - childWidth;
                }
            }else{
                if(left > 0){
                    left = 0;
                }
                if(left + childWidth < getWidth()){
                    left = getWidth() - childWidth;
                }
            }
            // The same two cases apply on the vertical axis, using heights.
            if(childHeight <= getHeight()){
                if(top < 0){
                    top = 0;
                }
                if(top + childHeight > getHeight()){
                    top = getHeight() - childHeight;
                }
            }else{
                if(top > 0){
                    top = 0;
                }
                if(top + childHeight < getHeight()){
                    top = getHeight() - childHeight;
                }
            }
            // Stores the clamped float so later drags start from the exact position and not from
            // the truncated margin.
            view.setTag(R.id.tag_lm_lp_top, top);
            view.setTag(R.id.tag_lm_lp_left, left);
            lp.topMargin = (int) top;
            lp.leftMargin = (int) left;
            view.setLayoutParams(lp);
            if(moveListener != null){
                moveListener.onMove(view);
            }
        }
    }

    private void resetTouch(){
        // Clears the last point so the next drag starts fresh instead of jumping from the old
        // position.
        downX = downY = offsetX = offsetY = 0;
    }

    private void scaleChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (view.getTag(R.id.tag_mark_layout_params) == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lp);
                view.setTag(R.id.tag_mark_layout_params, layoutParams);
            }
            // On a child's first scale step, the tags are only filled from the current params and
            // the factor is not applied. Later steps multiply the stored value, so a width of 200
            // at factor 1.1 becomes 220.
            if(view.getTag(R.id.tag_lm_lp_top) == null){
                view.setTag(R.id.tag_lm_lp_top, lp.topMargin * 1.0f);
            }else{
                float top = (float) view.getTag(R.id.tag_lm_lp_top);
                view.setTag(R.id.tag_lm_lp_top, top * scaleFactor);
            }

            if(view.getTag(R.id.tag_lm_lp_left) == null){
                view.setTag(R.id.tag_lm_lp_left, lp.leftMargin * 1.0f);
            }else{
                float left = (float) view.getTag(R.id.tag_lm_lp_left);
                view.setTag(R.id.tag_lm_lp_left, left * scaleFactor);
            }
            if(view.getTag(R.id.tag_lm_lp_height) == null){
                view.setTag(R.id.tag_lm_lp_height, lp.height * 1.0f);
            }else{
                float height = (float) view.getTag(R.id.tag_lm_lp_height);
                view.setTag(R.id.tag_lm_lp_height, height * scaleFactor);
            }
            if(view.getTag(R.id.tag_lm_lp_width) == null){
                view.setTag(R.id.tag_lm_lp_width, lp.width * 1.0f);
            }else{
                float width = (float) view.getTag(R.id.tag_lm_lp_width);
                view.setTag(R.id.tag_lm_lp_width, width * scaleFactor);
            }
            // Margins scale about this view's top-left corner, so children move away from that
            // corner as they grow and toward it as they shrink.
            lp.height = (int) (float) view.getTag(R.id.tag_lm_lp_height);
            lp.width = (int) (float) view.getTag(R.id.tag_lm_lp_width);
            lp.topMargin = (int) (float) view.getTag(R.id.tag_lm_lp_top);
            lp.leftMargin = (int) (float) view.getTag(R.id.tag_lm_lp_left);
            view.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any second finger takes the gesture away from the children so the pinch reaches
        // onTouchEvent.
        if(ev.getPointerCount() > 1){
            return true;
        }
        if(ev.getAction() == MotionEvent.ACTION_MOVE){
            // Once a move passes 20 px from the down point on either axis, it counts as a drag and
            // is taken from the child; smaller moves let taps through to it.
            if(Math.abs(interceptDownX - ev.getX()) > 20 || Math.abs(interceptDownY - ev.getY()) > 20){
                return true;
            }
        }else if(ev.getAction() == MotionEvent.ACTION_DOWN){
            interceptDownX = (int) ev.getX();
            interceptDownY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        detector.getFocusX();
        detector.getFocusY();
        scaleFactor = detector.getScaleFactor();
        // A step that would leave the open range (0.5, 10) is dropped: at scale 9.5, a factor of
        // 1.1 gives 10.45, so nothing changes. Returning true makes the detector measure the next
        // factor from this event.
        if (scale * scaleFactor > 0.5 && scale * scaleFactor < 10) {
            scale *= scaleFactor;
            refresh();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events reset the drag and go only to the scale detector, so going back to
        // one finger starts a new drag.
        if(event.getPointerCount() > 1){
            resetTouch();
            return detector.onTouchEvent(event);
        }
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // On the first event of a drag, downX is 0, so no offset is computed and refresh
                // only clamps the children where they are.
                if(downX != 0){
                    offsetX = (int) (downX - event.getX());
                }
                if(downY != 0){
                    offsetY = (int) (downY - event.getY());
                }
                downX = (int) event.getX();
                downY = (int) event.getY();
                refresh();
                break;
            case MotionEvent.ACTION_UP:
                resetTouch();
                break;
            default:
                break;
        }
        // Takes every event so the later moves of the gesture keep arriving here.
        return true;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener){
        this.moveListener = onMoveListener;
    }
}
