// Stand-in for the library AndroidTagView 1.1.7 (co.lujun.androidtagview, not served by the registry): only the members this app calls.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tag: its text in a rounded box. A tap reports onTagClick, a long press onTagLongClick.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * This stub never calls onSelectedTagDrag or onTagCrossClick, since its tags have no drag
         * or cross. The library calls them when a selected tag is dragged and when a tag's cross
         * is tapped.
         */
        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF2F2F2);
        background.setStroke(Math.max(1, (int) density), 0xFFDDDDDD);
        background.setCornerRadius(15 * density);
        setBackground(background);
    }

    void setOnTagClickListener(final int position, final OnTagClickListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTagClick(position, getText().toString());
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onTagLongClick(position, getText().toString());
                return true;
            }
        });
    }
}
