package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;

/**
 * A card view showing an icon, a name, a value and a unit, inflated into itself from a layout. The
 * icon, the name and the initial unit come from styled attributes. After that, only the value and
 * the unit can be changed, through setUnit and setValue, which the home screen calls after each
 * data load.
 */
public class CardIndexViewFromEMA extends RelativeLayout {

    private TextView unitTextView;
    private TextView nameTextView;
    private ImageView imageView;
    private TextView valueTextView;

    private Drawable image;
    private String unit;
    private String name;

    public CardIndexViewFromEMA(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CardIndexViewByEcu, defStyle, 0);
        unit = a.getString(2);
        name = a.getString(1);
        image = a.getDrawable(0);

        a.recycle();
        // inflate组件
        LayoutInflater.from(getContext()).inflate(2131558488, this, true);
        nameTextView = (TextView) findViewById(R.id.name);
        unitTextView = (TextView) findViewById(R.id.unit);
        imageView = (ImageView) findViewById(R.id.image);
        valueTextView = (TextView) findViewById(R.id.value);

        // 赋值
        nameTextView.setText(name);
        unitTextView.setText(unit);
        imageView.setImageDrawable(image);
    }

    public void setUnit(String unit) {
        unitTextView.setText(unit);
    }

    public void setValue(String value) {
        valueTextView.setText(value);
    }

}
