/*
 * Draws a horizontal row of step dots joined by line segments and recolors them to show how far
 * the process has got. setSteps stores the list and posts the view building so it runs after
 * measurement; it then calls setArrive, which posts a recolor. Both go through the same message
 * queue, so the recolor runs after the views exist. Dots and lines are found again by string tags
 * built from their index.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;

import java.util.List;

public class StepperView extends RelativeLayout {
    /**
     * Index of the step reached; previousArrive holds the value from before the last setArrive.
     */
    private int arrive = 0;
    private int previousArrive = 0;
    private int dotSize;
    public static class Step{
        private String text = null;
        public Step(String text){
            this.text = text;
        }
    }
    private List<Step> steps;
    private int lineHeight;
    private int stepWidth;
    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = InstallerUtils.dpToPx(context, 2);
    }

    private void addStep(Step step, int index)
    {
        // Line i runs from the center of dot i to the center of dot i+1, so the last step gets no
        // line.
        if(index < steps.size() - 1)
        {
            View line = new View(getContext());
            LayoutParams params = new LayoutParams(stepWidth, lineHeight);
            params.leftMargin = stepWidth * index + dotSize / 2;
            // Centers the line vertically on the dot.
            params.topMargin = (dotSize - lineHeight) / 2;
            line.setLayoutParams(params);
            line.setBackgroundColor(getResources().getColor(R.color.gray));
            line.setTag("line" + index);
            addView(line);
        }
        TextView view = new TextView(getContext());
        LayoutParams params1 = new LayoutParams(dotSize, dotSize);
        // With a measured width of 975, dotSize 75 and four steps, stepWidth is 300 and the dots
        // start at 0, 300, 600 and 900, so the last one ends at the right edge.
        params1.leftMargin = stepWidth * index;
        view.setLayoutParams(params1);
        view.setBackgroundResource(R.drawable.dot_0);
        view.setText(step.text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setTag("textview" + index);
        addView(view);
    }

    public void next(){
        // Stops at the last step; previous likewise stops at 0.
        this.setArrive(Math.min(arrive + 1, this.steps.size() - 1));
    }

    public int getArrive() {
        return arrive;
    }

    public int getForwardDirection(){
        // Gives 1 after moving forward, -1 after moving back, and 0 when the last call kept the
        // same step.
        return Integer.compare(arrive, previousArrive);
    }

    public void previous(){
        this.setArrive(Math.max(arrive - 1, 0));
    }

    public void setArrive(final int arrive){
        this.previousArrive = this.arrive;
        this.arrive = arrive;
        this.post(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<steps.size(); i++)
                {
                    View tview = findViewWithTag("textview" + i);
                    View lview = findViewWithTag("line" + i);
                    // Dots up to the reached step, and the lines leaving them, get the active
                    // look; the null checks cover views that are not built yet.
                    if(i <= arrive)
                    {
                        if (tview != null) {
                            tview.setBackgroundResource(R.drawable.dot_0);
                        }
                        if (lview != null) {
                            lview.setBackgroundColor(getResources().getColor(R.color.gray));
                        }
                    }
                    else
                    {
                        if (tview != null) {
                            tview.setBackgroundResource(R.drawable.dot_1);
                        }
                        if (lview != null) {
                            lview.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                        }
                    }
                }
            }
        });
    }
    public void setSteps(final List<Step> steps) {
        this.steps = steps;
        if(steps!=null) {
            // A null or one-step list is stored, but nothing is drawn and the reached step stays
            // as it was.
            if (steps.size() > 1) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the old dots and lines so a new list does not leave old tagged
                        // views behind.
                        removeAllViews();
                        dotSize = InstallerUtils.dpToPx(getContext(), 25);
                        stepWidth = (getMeasuredWidth() - dotSize) / (steps.size() - 1);
                        for (int i = 0; i < steps.size(); i++) {
                            Step step = steps.get(i);
                            addStep(step, i);
                        }
                    }
                });
                setArrive(0);
            }
        }
    }
}
