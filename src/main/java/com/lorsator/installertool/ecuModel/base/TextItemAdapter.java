/*
 * Binds a list of TextItem objects to rows inflated from a caller-given layout, writing each
 * item's text into that layout's R.id.item_label view. Rows are recycled through a ViewHolder
 * stored as the view tag, so findViewById runs only when a row is first inflated. When useColors
 * is set, the text colour for each position is taken from colors and resolved through
 * resolveColor.
 */
package com.lorsator.installertool.ecuModel.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorsator.installertool.R;

import java.util.List;

/**
 * adapter showing text items in a list, optionally colored per position
 */
public class TextItemAdapter extends ArrayAdapter<TextItem> {
    private boolean useColors;
    private int layoutRes;
    /**
     * Colour resource ids, indexed by list position, used only when useColors is true. They need
     * one entry for each position shown.
     */
    private List<Integer> colors;
    /**
     * Kept for resolveColor, which needs a Context to turn a colour resource id into a colour
     * value.
     */
    private Context context;


    public TextItemAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<TextItem> objects) {
        super(context, resource, objects);
        layoutRes = resource;
        this.context=context;

    }
    public int resolveColor(int colorId){
        // colorId is a colour resource id; ContextCompat resolves it against the current theme on
        // any API level.
        return ContextCompat.getColor(context, colorId);

    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final TextItem item=getItem(position);
        ViewHolder dataViewHolder;

        // A recycled row already carries its holder in the tag, set just below when it was first
        // inflated.
        if(convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(layoutRes,parent,false);
            //create the view holder
            dataViewHolder=new ViewHolder();
            dataViewHolder.label=convertView.findViewById(R.id.item_label);
            convertView.setTag(dataViewHolder);
        }else {
            //view is recycled
            //obtain the view holder from the view
            dataViewHolder=(ViewHolder)convertView.getTag();
        }
        if(useColors) {
            dataViewHolder.label.setText(item.getText());
            // Reads the colour for this position from colors and resolves it through resolveColor.
            dataViewHolder.label.setTextColor(resolveColor(colors.get(position)));
        }else {
            // The colour is not reset here, so a recycled row keeps whatever text colour it
            // already had.
            dataViewHolder.label.setText(item.getText());
        }
        return convertView;
    }
    private class ViewHolder{
            TextView label;
    }
}
