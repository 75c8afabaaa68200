/*
 * Lays out one cell view per ComponentDetail on a grid whose positions count in half cells, draws
 * a bar in each cell sized from the power reading chosen by key, and shows a shared popup with a
 * cell's details when it is tapped. setChildViews posts buildCells, which inflates the cells at
 * the width last recorded by onSizeChanged. onSizeChanged posts relayoutCells to resize the
 * existing cells, and onMeasure grows the view's height to reach the lowest cell. setKey goes
 * through ComponentHandler to refreshWeights, which only touches cells built from the current
 * details list. mode and total are read when bars are computed, so set them before the key or the
 * details.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.po.ComponentDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ComponentView extends FrameLayout {
    private int width;
    private int cellWidth;
    private int cellHeight;
    /**
     * Overwritten by computeCellSize with the largest x position plus spacing before it is read,
     * so the initial value never reaches the layout.
     */
    private int gridSpan = 10;

    private int layoutResId;
    /**
     * Positions in ComponentDetail step by cellWidth / spacing, so with 2 two position units make
     * one cell, and the popup halves them to show a 1-based row and column.
     */
    private int spacing = 2;

    private HashMap<String, String> dcTypes;
    private List<ComponentDetail> details;
    private PopupWindow popupWindow;
    private List<View> cellViews = new ArrayList<>();
    /**
     * The list the current cellViews were built from; refreshWeights compares it with details by
     * identity.
     */
    private List<ComponentDetail> builtDetails;

    /**
     * Padding along one axis is paddingScale times the padding on the other, which is cellWidth *
     * paddingRatio; for cellWidth 100 that is 20 px against 5 px.
     */
    private float paddingScale = 4f;
    private float paddingRatio = 0.05f;

    /**
     * 0 compares power with the reference power, 1 compares it with 0.006 of the reference, and
     * any other value divides it by total; the popup labels 0 as maximum and every other mode as
     * daily.
     */
    private int mode;
    private double total;
    /**
     * Selects the entry of each detail's power info map that is shown and drawn.
     */
    private String key = "";
    /**
     * Matches every character that is not a digit or dot, so readings with units reduce to their
     * number.
     */
    Pattern pattern = Pattern.compile("[^0-9.]");

    //用于刷新子view的条状图
    private ComponentHandler handler = new ComponentHandler(this);

    /**
     * Picks a square cell size from the largest x position and the given width. Example: width
     * 1000 with largest x 18 gives gridSpan 20 and round(1000 / 20 * 2) = 100, capped at 1000 / 10
     * = 100, so the cell at x 18 starts at 100 * 18 / 2 = 900 and ends at the right edge. With an
     * empty list gridSpan is 2 and the cap of width / 10 applies.
     */
    private void computeCellSize(int widthSize) {
        gridSpan = 0;
        for (int i = 0; i < details.size(); i++) {
            var detail = details.get(i);
            gridSpan = Math.max(detail.getXposition(), gridSpan);
        }
        gridSpan += spacing;

        cellWidth = Math.round((float) widthSize / gridSpan * spacing);
        // The cap stops cells from exceeding a tenth of the width when few columns are used;
        // height always equals width.
        cellHeight = cellWidth = Math.min(cellWidth, widthSize / 10);
    }

    /**
     * Highlights the tapped cell, fills the shared popup from the detail and shows it below the
     * cell; any exception, such as a non-numeric type, is logged and the popup is not shown.
     */
    private void showPopup(View anchorView, ComponentDetail detail) {
        try {
            anchorView.findViewById(2131362821).setBackground(getResources().getDrawable(R.drawable.block_bg_2));

            // The popup is created once and reused for every cell, so only its texts and dismiss
            // listener change per tap.
            if (popupWindow == null) {
                View contentView = FrameLayout.inflate(getContext(), R.layout.ui_component_info, null);
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_gray_border_white_a3a3a3));
            }

            // Replaced on each show so that dismissing clears the highlight of the cell tapped
            // last.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    anchorView.findViewById(2131362821).setBackgroundColor(Color.TRANSPARENT);
                }
            });

            // Below this, a channel of "0" shows the bare inverter id, and any other channel
            // appends "-channel".
            if (this.mode == 0) {
                ((TextView) popupWindow.getContentView().findViewById(R.id.type)).setText(getResources().getString(R.string.maximum));
            } else {
                ((TextView) popupWindow.getContentView().findViewById(R.id.type)).setText(getResources().getString(R.string.daily));
            }
            ((TextView) popupWindow.getContentView().findViewById(R.id.id)).setText("" + detail.getInverterdevid() + ("0".equals(detail.getChannel()) ? "" : "-" + detail.getChannel()));
            // Parsing and reprinting the type drops leading zeros, so "02" looks up "2"; without
            // dcTypes the field keeps its earlier text. The location line turns half-cell
            // positions into 1-based row,column, so y 4 and x 6 show 3,4.
            if (dcTypes != null) {
                ((TextView) popupWindow.getContentView().findViewById(R.id.dctype)).setText(dcTypes.get("" + Integer.parseInt(detail.getType())));
            }
            ((TextView) popupWindow.getContentView().findViewById(R.id.location)).setText("" + (detail.getYposition() / 2 + 1) + "," + (detail.getXposition() / 2 + 1));
            // An empty or missing reading is shown as 0.
            if (!"".equals(detail.getPowerInfo().get(key)) && detail.getPowerInfo().get(key) != null) {
                ((TextView) popupWindow.getContentView().findViewById(R.id.power)).setText(detail.getPowerInfo().get(key));
            } else {
                ((TextView) popupWindow.getContentView().findViewById(R.id.power)).setText("0");
            }
            popupWindow.showAsDropDown(anchorView);
        } catch (Exception e) {
            Logger.e(e, getClass().getCanonicalName());
        }
    }

    /**
     * Sets the cell's text to the reading for key and the bar's layout weight to 100 times a
     * ratio; a missing reading, "nc" or an unparsable number leaves the weight at 0. Example in
     * mode 0: "300W" against reference 250 strips to 300, ratio 1.2, weight 120. In mode 1 a
     * reading of 1.5 against 250 gives 1.5 / (250 * 0.006) = 1.0.
     */
    private void updateCellWeight(View cellView, ComponentDetail detail) {
        var blockVw = cellView.findViewById(R.id.block_view);
        var text = (TextView) cellView.findViewById(R.id.text);
        LinearLayout.LayoutParams blockVwLp = (LinearLayout.LayoutParams) blockVw.getLayoutParams();
        float weight = 0;
        if (detail.getPowerInfo().get(key) != null) {
            try {
                // The reference power is the panel's STC value, else the STC power of the user
                // from BaseApplication.getLastUser(), else 250.
                String p = "250";
                if (detail.getPanelInfo() != null) {
                    p = detail.getPanelInfo().getStc();
                } else {
                    if (BaseApplication.getLastUser().getUser().getStc_power() != null) {
                        p = BaseApplication.getLastUser().getUser().getStc_power();
                    }
                }

                if ("nc".equalsIgnoreCase(detail.getPowerInfo().get(key))) {
                    text.setText(detail.getPowerInfo().get(key));
                } else {
                    var strPower = pattern.matcher(detail.getPowerInfo().get(key)).replaceAll("").trim();
                    if (mode == 0 || mode == 1) {
                        weight = Float.parseFloat(strPower) / (Float.parseFloat(p) * (mode == 0 ? 1 : 0.006f));
                        text.setText(strPower);
                    } else {
                        // Outside modes 0 and 1 the bar is the reading's share of total, which
                        // setTotal must supply beforehand.
                        weight = (float) (Float.parseFloat(strPower) / total);
                        text.setText(strPower);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                text.setText("0");
            }
        } else {
            text.setText("0");
        }

        // LinearLayout splits free space by weight, so the bar's length depends on this value
        // against the weights of its siblings in the cell layout.
        blockVwLp.weight = weight * 100;
        blockVw.setLayoutParams(blockVwLp);
    }

    /**
     * 构建子view
     */
    public void buildCells() {
        // Discards all cells and inflates one per detail from layoutResId, placed at its x and y
        // position with the current cell size. builtDetails is recorded before the early return so
        // refreshWeights matches exactly this list; with no details or no layout the view stays
        // empty. width comes from onSizeChanged, so cells built before the first size change get
        // zero size until the posted relayoutCells runs.
        try {
            super.removeAllViews();
            cellViews.clear();
            builtDetails = details;

            if (details == null || layoutResId == 0) return;
            computeCellSize(width);

            for (int i = 0; i < details.size(); i++) {
                final ComponentDetail detail = details.get(i);
                var cellView = FrameLayout.inflate(getContext(), layoutResId, null);

                ((TextView) cellView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHeight * 0.2f);
                // Text is 20% of the cell height. Panel angle 0 puts the larger padding on left
                // and right, and any other angle puts it on top and bottom.
                if (detail.getPanelangle() == 0) {
                    cellView.setPadding((int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio));
                } else {
                    cellView.setPadding((int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale));
                }

                updateCellWeight(cellView, detail);

                var layoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
                layoutParams.leftMargin = cellWidth * detail.getXposition() / spacing;
                layoutParams.topMargin = cellHeight * detail.getYposition() / spacing;
                // The tapped cell itself becomes the popup anchor and the view whose background is
                // highlighted.
                cellView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPopup(v, detail);
                    }
                });

                addView(cellView, layoutParams);
                // cellViews keeps the order of details, which refreshWeights and relayoutCells
                // rely on for lookup by index.
                cellViews.add(cellView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 条状图的渲染
     */
    public void refreshWeights() {
        if (details == null || details != builtDetails) return;

        // cellViews and details are index-aligned, because details has not changed since
        // buildCells. A pending rebuild applies the current key itself.
        for (int i = 0; i < cellViews.size(); i++) {
            var cellView = cellViews.get(i);
            updateCellWeight(cellView, details.get(i));
        }
    }

    public HashMap<String, String> getDCTypes() {
        return dcTypes;
    }

    /**
     * 重新布局子view
     *
     * @param widthSize 宽
     * @param height    高
     */
    public void relayoutCells(int widthSize, int height, int oldwidthSize, int oldHeight) {
        // Resizes and repositions the existing cells for a new width without inflating them again,
        // pairing cellViews with details by index; the height and old-size parameters are not
        // read.
        if (details == null || layoutResId == 0) return;
        computeCellSize(widthSize);

        for (int i = 0; i < cellViews.size(); i++) {
            var cellView = cellViews.get(i);
            var layoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
            layoutParams.leftMargin = cellWidth * details.get(i).getXposition() / spacing;
            layoutParams.topMargin = cellHeight * details.get(i).getYposition() / spacing;

            if (details.get(i).getPanelangle() == 0) {
                cellView.setPadding((int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio));
            } else {
                cellView.setPadding((int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale), (int) (this.cellWidth * paddingRatio), (int) (this.cellWidth * paddingRatio * paddingScale));
            }

            ((TextView) cellView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, cellHeight * 0.2f);
            cellView.setLayoutParams(layoutParams);
        }
    }

    public ComponentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComponentView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ComponentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

    }

    /**
     * Requires an exact width and sets the height to the larger of an exact height spec and the
     * lowest cell bottom. Example: cells 100 high at y 6 have a top margin of 300, so the height
     * becomes at least 400. With no cells the FrameLayout measurement stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) return;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("尺寸模式不正确");
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            var itemView = (MarginLayoutParams) getChildAt(i).getLayoutParams();
            int totalHeight = itemView.height + itemView.topMargin + itemView.bottomMargin;
            heightSize = Math.max(totalHeight, heightSize);
        }
        // The computed size is also written into the view's own layout params.
        getLayoutParams().width = widthSize;
        getLayoutParams().height = heightSize;
        setLayoutParams(getLayoutParams());
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Records the width for later buildCells calls and posts relayoutCells, so the cells are
     * resized on a later turn of the message queue rather than inside this callback.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        var newWidthSize = w;
        var newHeight = h;
        post(new Runnable() {
            @Override
            public void run() {
                relayoutCells(newWidthSize, newHeight, oldw, oldh);
            }
        });
    }

    /**
     * The build is posted, so setLayout, setMode and setTotal called right after this in the same
     * turn still take effect in it.
     */
    public void setChildViews(List<ComponentDetail> details) {
        this.details = details;
        post(new Runnable() {
            @Override
            public void run() {
                buildCells();
            }
        });
    }

    public void setDCTypes(HashMap<String, String> dcTypes) {
        this.dcTypes = dcTypes;

    }

    /**
     * The refresh runs later through ComponentHandler, on the looper of the thread that created
     * this view.
     */
    public void setKey(String key) {
        this.key = key;
        handler.sendEmptyMessage(0);
    }

    public void setLayout(int layoutId) {
        this.layoutResId = layoutId;
    }

    /**
     * Changing mode or total alone does not redraw; the new value applies at the next buildCells
     * or setKey.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTimezone(String gmt) {
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Turns message 0 into a refreshWeights call on the view passed in at construction.
     */
    static class ComponentHandler extends Handler {
        private final ComponentView view;

        public ComponentHandler(ComponentView view) {
            this.view = view;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                view.refreshWeights();
            }
        }
    }
}
