/*
 * Builds a row of equal-width tabs from a menu or layout resource and keeps them in items, whose
 * order gives each tab's index. Selection lives in each view's selected flag. selectItem sets that
 * flag on exactly one tab, and both a tap and setSelectedItemId go through selectItem and then
 * call the listener. inflateItems must run before setSelectedItemId can match anything, and it
 * selects no tab itself.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar. inflateItems takes a menu (one tab per item) or a layout (one tab per child
 * view); each tab view carries the id of its item and its index is its position. Tapping a tab or
 * calling setSelectedItemId reports (tab view, index) to the listener and marks the tab selected.
 */
public class BottomNavigationView extends LinearLayout {
    /**
     * Tabs in display order; emptied and refilled by each inflateItems call.
     */
    private final List<View> items = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(context.getColor(R.color.white));
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void inflateItems(int resId) {
        // The old tabs and their click handlers are removed, so a second inflate replaces the tabs
        // rather than adding to them.
        removeAllViews();
        items.clear();
        // The resource type name, such as "menu" for a menu resource, picks the branch; any other
        // type is inflated as a layout.
        if ("menu".equals(getResources().getResourceTypeName(resId))) {
            // The PopupMenu is used only to turn the menu XML into a Menu; it is never shown.
            PopupMenu popupMenu = new PopupMenu(getContext(), this);
            popupMenu.inflate(resId);
            Menu menu = popupMenu.getMenu();
            // Selected tabs use colorPrimary; the empty state set matches every other state, so
            // unselected tabs use good_black.
            ColorStateList colors = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{getContext().getColor(R.color.colorPrimary), getContext().getColor(R.color.good_black)});
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                TextView itemView = new TextView(getContext());
                itemView.setId(menuItem.getItemId());
                itemView.setText(menuItem.getTitle());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                itemView.setTextColor(colors);
                itemView.setGravity(Gravity.CENTER);
                // The item's icon sits above its title.
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, menuItem.getIcon(), null, null);
                addItem(itemView);
            }
        } else {
            // Inflating into a temporary holder allows several root views; a single ViewGroup root
            // is unwrapped so that its children, not the root, become tabs.
            FrameLayout holder = new FrameLayout(getContext());
            LayoutInflater.from(getContext()).inflate(resId, holder, true);
            ViewGroup source = holder;
            if (holder.getChildCount() == 1 && holder.getChildAt(0) instanceof ViewGroup) {
                source = (ViewGroup) holder.getChildAt(0);
            }
            // Children are copied first and then detached, because addView refuses a view that
            // still has a parent.
            List<View> children = new ArrayList<>();
            for (int i = 0; i < source.getChildCount(); i++) {
                children.add(source.getChildAt(i));
            }
            source.removeAllViews();
            for (View child : children) {
                addItem(child);
            }
        }
    }

    private void addItem(final View itemView) {
        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(itemView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        items.add(itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(itemView);
            }
        });
    }

    public void setSelectedItemId(int itemId) {
        for (View itemView : items) {
            // The first tab with that id is selected; with no match, the selection stays as it is
            // and the listener is not called.
            if (itemView.getId() == itemId) {
                selectItem(itemView);
                return;
            }
        }
    }

    private void selectItem(View itemView) {
        for (View other : items) {
            // Clears every other tab so that only one is selected; selecting the current tab again
            // still reports it.
            other.setSelected(other == itemView);
        }
        if (listener != null) {
            // The listener's boolean result is not used.
            listener.onItemSelected(itemView, items.indexOf(itemView));
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onItemSelected(@NonNull View item, int index);
    }
}
