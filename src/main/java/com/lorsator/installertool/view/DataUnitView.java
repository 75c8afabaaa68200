/*
 * Compound view that inflates data_unit and fills six TextViews, field1 to field6, from stored
 * strings. Only the first four can be set by XML attributes; the fifth and sixth start null and
 * come only through setTexts. Nulls are skipped when binding, so a label keeps its layout text
 * until a non-null string arrives.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;

public class DataUnitView extends RelativeLayout {
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private TextView fifthLabel;
    private TextView sixthLabel;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private String sixthText;

    public DataUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * Attributes are read by index 0 to 3, which must follow the order of the dataUnitView
     * styleable; the labels are looked up before bindText because it writes to them.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs,
            R.styleable.dataUnitView, defStyle, 0
        );
        firstText = a.getString(0);
        secondText = a.getString(1);
        thirdText = a.getString(2);
        fourthText = a.getString(3);
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.data_unit, this, true);

        firstLabel = findViewById(R.id.field1);
        secondLabel = findViewById(R.id.field2);
        thirdLabel = findViewById(R.id.field3);
        fourthLabel = findViewById(R.id.field4);
        fifthLabel = findViewById(R.id.field5);
        sixthLabel = findViewById(R.id.field6);
        bindText();
    }

    private void bindText() {
        if (this.firstText != null) {
            firstLabel.setText(firstText);
        }
        if (this.secondText != null) {
            secondLabel.setText(secondText);
        }
        if (this.thirdText != null) {
            thirdLabel.setText(thirdText);
        }
        if (this.fourthText != null) {
            fourthLabel.setText(fourthText);
        }
        if (this.fifthText != null) {
            fifthLabel.setText(fifthText);
        }
        if (this.sixthText != null) {
            sixthLabel.setText(sixthText);
        }
    }

    /**
     * Sets all six texts and refreshes the labels.
     */
    public void setTexts(
        String firstText, String secondText, String thirdText,
        String fourthText, String fifthText, String sixthText
    ) {
        // A null argument leaves that label's earlier text in place, since bindText skips nulls
        // instead of clearing.
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        bindText();
    }
}
