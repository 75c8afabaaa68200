/*
 * A settings row view with an optional leading title image, a name, a value text and an optional
 * trailing icon. Initial content comes from styled attributes. Each setter stores its field and
 * calls refreshViews, which rewrites every view from the fields, so a null image hides its view
 * and a null text leaves it blank.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;

public class ClickInSettingUnitViewByEcu extends RelativeLayout {

    private TextView unitValueTextView;
    private TextView nameTextView;
    private ImageView iconPlayImageView;
    private ImageView titleImageView;

    private Drawable titleDrawable;
    private Drawable drawable;
    private String unitValue;
    private String name;
    /**
     * Holds a color resource id, not a color value; 0, the default, means black.
     */
    private int nameColor;

    public ClickInSettingUnitViewByEcu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClickInSettingUnitViewByEcu, defStyle, 0);
        titleDrawable = a.getDrawable(2);
        name = a.getString(1);
        unitValue = a.getString(3);
        drawable = a.getDrawable(0);

        a.recycle();
        // inflate组件
        LayoutInflater.from(getContext()).inflate(2131558490, this, true);
        titleImageView = (ImageView)findViewById(R.id.titleImage);
        nameTextView = (TextView) findViewById(R.id.setting_name);
        unitValueTextView = (TextView) findViewById(R.id.setting_value);
        iconPlayImageView = (ImageView)findViewById(R.id.icon_play);
        // 赋值
        nameTextView.setText(name);
        unitValueTextView.setText(unitValue);

        refreshViews();
    }

    /**
     * This reapplies every field after each setter. An image hidden while its drawable was null
     * is made visible again when a drawable is set later.
     */
    private void refreshViews(){
        if (titleDrawable != null) {
            titleImageView.setImageDrawable(titleDrawable);
            titleImageView.setVisibility(View.VISIBLE);
        } else {
            titleImageView.setVisibility(View.GONE);
        }
        if (drawable != null) {
            iconPlayImageView.setImageDrawable(drawable);
            iconPlayImageView.setVisibility(View.VISIBLE);
        } else {
            iconPlayImageView.setVisibility(View.GONE);
        }
        if (unitValue != null) {
            unitValueTextView.setText(unitValue);
        } else {
            unitValueTextView.setText("");
        }
        if (name != null) {
            nameTextView.setText(name);
        } else {
            nameTextView.setText("");
        }

        // A nonzero nameColor is looked up as a color resource, such as an R.color id, while 0
        // restores black.
        if (nameColor != 0) {
            nameTextView.setTextColor(getResources().getColor(nameColor,null));
        } else {
            nameTextView.setTextColor(Color.BLACK);
        }
    }

    /**
     * A null drawable hides the trailing icon.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        refreshViews();
    }

    public void setName(String name) {
        this.name = name;
        refreshViews();
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
        refreshViews();
    }

    /**
     * A null drawable hides the title image.
     */
    public void setTitleDrawable(Drawable titleDrawable) {
        this.titleDrawable = titleDrawable;
        refreshViews();
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
        refreshViews();
    }

}
