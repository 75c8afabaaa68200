/*
 * Compound view that inflates data_three_unit and shows nine TextViews in three rows of color,
 * label and value, named current, output and previous by their ids. The first six texts can come
 * from XML attributes at construction; setTexts replaces all nine and binds again. bindText writes
 * only non-null texts, so a null leaves that label with its layout or earlier text.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;

public class DataThreeUnitView extends RelativeLayout {
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private TextView fifthLabel;
    private TextView sixthLabel;
    private TextView seventhLabel;
    private TextView eighthLabel;
    private TextView ninthLabel;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private String sixthText;
    private String seventhText;
    private String eighthText;
    private String ninthText;

    public DataThreeUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * Indices 0 to 5 are read by position, so the attribute order in dataThreeUnitView must match
     * the first six text fields; the seventh to ninth stay null until setTexts. The labels must be
     * looked up before bindText, which writes to them.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.dataThreeUnitView, defStyle, 0
        );
        firstText = a.getString(0);
        secondText = a.getString(1);
        thirdText = a.getString(2);
        fourthText = a.getString(3);
        fifthText = a.getString(4);
        sixthText = a.getString(5);
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.data_three_unit, this, true);

        firstLabel = findViewById(R.id.current_color);
        secondLabel = findViewById(R.id.current_label);
        thirdLabel = findViewById(R.id.current_value);
        fourthLabel = findViewById(R.id.output_color);
        fifthLabel = findViewById(R.id.output_label);
        sixthLabel = findViewById(R.id.output_value);
        seventhLabel = findViewById(R.id.previous_color);
        eighthLabel = findViewById(R.id.previous_label);
        ninthLabel = findViewById(R.id.previous_value);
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
            // Any text containing a hyphen loses its first character, e.g. "-12.5" is shown as
            // "12.5"; the stripped value also replaces the stored fifthText.
            if (this.fifthText.contains("-")) {
                fifthText = this.fifthText.substring(1, this.fifthText.length());
            }
            fifthLabel.setText(fifthText);
        }
        if (this.sixthText != null) {
            sixthLabel.setText(sixthText);
        }
        if (this.seventhText != null) {
            seventhLabel.setText(seventhText);
        }
        if (this.eighthText != null) {
            eighthLabel.setText(eighthText);
        }
        if (this.ninthText != null) {
            ninthLabel.setText(ninthText);
        }
    }

    /**
     * A null slot keeps that label's current text; an empty string is needed to blank it.
     */
    public void setTexts(
        String firstText, String secondText, String thirdText,
        String fourthText, String fifthText, String sixthText,
        String seventhText, String eighthText, String ninthText
    ) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
        this.ninthText = ninthText;
        bindText();
    }
}
