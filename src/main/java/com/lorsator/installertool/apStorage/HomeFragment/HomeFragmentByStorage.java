/*
 * Shows a storage system's live power-flow dashboard. Entering the fragment or pulling to refresh
 * first asks StorageApi for an EID on a worker thread. The main-thread handler then either starts
 * a device-data fetch or opens the local connection activity. A data reply holds a status row and
 * a value row; buildDisplayItem turns it into one map of values and seven line flags in
 * displayItems, and applyDisplayData writes that map to the cards, state icons and power labels.
 * Each set flag adds an AnimatedPathView to lineContainer, placed from coordinates that
 * measureDiagramPositions computes after layout on every resume.
 */
package com.lorsator.installertool.apStorage.HomeFragment;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.api.StorageApi;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.myView.CardIndexViewFromEMA;
import com.lorsator.installertool.util.InstallerUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Worker threads never touch views here: they replace eidRows or deviceData and post a message,
 * and handler reads those fields and does all screen updates.
 */
public class HomeFragmentByStorage extends BaseFragmentByEcu {

    /**
     * Set in onCreateView; the draw methods store back what addLineToDiagram returns, which is
     * this same view.
     */
    private View rootView;
    /**
     * True from the first enter animation until onPause or an exit animation, so a repeated enter
     * animation without leaving starts no second load.
     */
    private boolean entered = false;

    /**
     * The four state icons switch between the red and small-arrow drawables set by clearViews and
     * the blue ones set by applyDisplayData; topIcon, leftIcon, rightIcon and bottomIcon are only
     * measured.
     */
    private ImageView topIcon, bottomIcon, leftStateIcon, rightStateIcon, topStateIcon, leftIcon, rightIcon, bottomStateIcon;
    private RefreshLayout refreshLayout;
    /**
     * Filled by the runnable posted in measureDiagramPositions and 0 until it runs. Y values are
     * relative to lineContainer's top; X values stay in screen coordinates.
     */
    private float topLeftX, topCenterX, topRightX, leftUpperY, leftCenterY, leftLowerY, bottomLeftX, bottomCenterX, bottomRightX,
            rightUpperY, rightCenterY, rightLowerY, topIconBottomY, leftIconRightX, bottomAnchorY, rightIconLeftX;
    /**
     * A new view is created each time its flag is set, and the field keeps only the latest one;
     * old ones leave the screen through lineContainer.removeAllViews in clearViews.
     */
    private AnimatedPathView leftTopLine, centerTopLine, rightTopLine, rightMidLine, leftMidLine, centerBottomLine, rightBottomLine;
    private FrameLayout lineContainer;
    private TextView pvPowerText, bottomAnchorText, gridPowerText, storagePowerText, loadPowerText;

    private CardIndexViewFromEMA co2Card, socCard, todayEnergyCard, totalEnergyCard;
    private TextView noDataText;

    /**
     * Holds the single map built by buildDisplayItem; applyDisplayData reads index 0, so the list
     * must be emptied before each build, as reloadStorageData does.
     */
    private List<Map<String, String>> displayItems = new ArrayList<>();
    /**
     * Replaced as a whole by the data worker thread and read on the main thread only after message
     * 0 arrives. Row 0 holds the status keys and row 1 the device fields.
     */
    private List<Map<String, String>> deviceData = new ArrayList<>();

    /**
     * Replaced by the EID worker thread; handler case 1 reads code, answer and eid from row 0.
     */
    private List<Map<String, String>> eidRows = new ArrayList<>();

    /**
     * Puts the diagram back to its no-flow look: removes every drawn line, restores the red and
     * small-arrow drawables and empties the four power labels. If the views are not bound yet, the
     * first null field throws, the exception is printed and the remaining resets are skipped.
     */
    public void clearViews() {
        try {
            lineContainer.removeAllViews();
            topStateIcon.setImageResource(R.drawable.ic_earth_red);
            bottomStateIcon.setImageResource(R.drawable.ic_battery_red);
            leftStateIcon.setImageResource(R.drawable.ic_arrow_l_s);
            rightStateIcon.setImageResource(R.drawable.ic_arrow_r_s);
            loadPowerText.setText("");
            storagePowerText.setText("");
            gridPowerText.setText("");
            pvPowerText.setText("");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Adds a line view to lineContainer with wrap-content size and returns root unchanged.
     */
    public View addLineToDiagram(View root, View view) {
        FrameLayout.LayoutParams layoutdis = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutdis);
        lineContainer.addView(view);
        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_home_by_storage, container, false);

        // bindViews must run before any method touches the view fields; it also wires the
        // pull-to-refresh listener.
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the anchor coordinates each time the fragment resumes; lines drawn afterwards
        // use the values stored last.
        measureDiagramPositions();
    }

    /**
     * Computes the coordinates every draw method reads. If any of the four measured icons is still
     * null, nothing is posted and the old values stay.
     */
    public void measureDiagramPositions() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        int[] imageViewLocation1 = new int[2];
        int[] imageViewLocation2 = new int[2];
        int[] imageViewLocation3 = new int[2];
        int[] imageViewLocation4 = new int[2];
        int[] frameLocation = new int[2];
        int[] textViewLocation = new int[2];

// 确保在布局完成后执行中心位置计算代码
        if (topIcon != null && leftIcon != null && rightIcon != null && bottomIcon != null) {

            // The posted runnable runs later on the main thread; a data reply handled before it
            // has run draws lines from the previous values, or from 0 on the first pass.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // 现在imageView已经显示在屏幕上，可以安全地获取其坐标
                    topIcon.getLocationOnScreen(imageViewLocation1);
                    leftIcon.getLocationOnScreen(imageViewLocation2);
                    rightIcon.getLocationOnScreen(imageViewLocation3);
                    bottomIcon.getLocationOnScreen(imageViewLocation4);

                    lineContainer.getLocationOnScreen(frameLocation);
                    bottomAnchorText.getLocationOnScreen(textViewLocation);

                    // Mapping the drawable's intrinsic bounds through the image matrix gives the
                    // rectangle the picture fills inside the ImageView after scaling. With no
                    // drawable the rectangle stays all zero, so the edges below fall back to the
                    // view's own top or left.
                    Matrix imageMatrix1 = topIcon.getImageMatrix();
                    RectF imageRect1 = new RectF();
                    Drawable drawable1 = topIcon.getDrawable();
                    if(drawable1 != null) {
                        imageRect1.set(0,0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        imageMatrix1.mapRect(imageRect1);
                    }
                    Matrix imageMatrix2 = leftIcon.getImageMatrix();
                    RectF imageRect2 = new RectF();
                    Drawable drawable2 = leftIcon.getDrawable();
                    if(drawable2 != null) {
                        imageRect2.set(0,0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
                        imageMatrix2.mapRect(imageRect2);
                    }
                    Matrix imageMatrix3 = rightIcon.getImageMatrix();
                    RectF imageRect3 = new RectF();
                    Drawable drawable3 = rightIcon.getDrawable();
                    if(drawable3 != null) {
                        imageRect3.set(0,0, drawable3.getIntrinsicWidth(), drawable3.getIntrinsicHeight());
                        imageMatrix3.mapRect(imageRect3);
                    }

                    // Screen top of the top icon plus its picture's bottom, minus the container's
                    // screen top. Example: icon top 300, picture bottom 120, container top 200
                    // gives 220. bottomAnchorY is the top of bottomAnchorText in the same
                    // container frame, while the two X edges are not offset by the container.
                    topIconBottomY = (imageViewLocation1[1] + imageRect1.bottom) - frameLocation[1];
                        leftIconRightX = imageViewLocation2[0] + imageRect2.right;
                    rightIconLeftX = imageViewLocation3[0] + imageRect3.left;
                    bottomAnchorY = textViewLocation[1] - frameLocation[1];

                    // Each icon gives three parallel tracks: its centre and 10 dp either side.
                    // Width is halved as an int, so an 81 px top icon at screen x 100 gives
                    // topCenterX 140, and topLeftX and topRightX are 140 minus and plus the pixels
                    // dpToPx returns for 10 dp.
                    topLeftX = imageViewLocation1[0] + ((topIcon.getRight() - topIcon.getLeft()) / 2) - dpToPx(getContext(), 10);
                    topCenterX = imageViewLocation1[0] + ((topIcon.getRight() - topIcon.getLeft()) / 2);
                    topRightX = imageViewLocation1[0] + ((topIcon.getRight() - topIcon.getLeft()) / 2) + dpToPx(getContext(), 10);

                    // Same pattern vertically, with the container's screen top subtracted.
                    // Example: right icon top 500, height 60, container top 200 gives rightCenterY
                    // 330, with rightUpperY and rightLowerY 10 dp above and below.
                    rightUpperY = imageViewLocation3[1] + ((rightIcon.getBottom() - rightIcon.getTop()) / 2) - dpToPx(getContext(), 10) - frameLocation[1];
                    rightCenterY = imageViewLocation3[1] + ((rightIcon.getBottom() - rightIcon.getTop()) / 2) - frameLocation[1];
                    rightLowerY = imageViewLocation3[1] + ((rightIcon.getBottom() - rightIcon.getTop()) / 2) + dpToPx(getContext(), 10) - frameLocation[1];

                    leftUpperY = imageViewLocation2[1] + ((leftIcon.getBottom() - leftIcon.getTop()) / 2) - dpToPx(getContext(), 10) - frameLocation[1];
                    leftCenterY = imageViewLocation2[1] + ((leftIcon.getBottom() - leftIcon.getTop()) / 2) - frameLocation[1];
                    leftLowerY = imageViewLocation2[1] + ((leftIcon.getBottom() - leftIcon.getTop()) / 2) + dpToPx(getContext(), 10) - frameLocation[1];

                    bottomLeftX = imageViewLocation4[0] + ((bottomIcon.getRight() - bottomIcon.getLeft()) / 2) - dpToPx(getContext(), 10);
                    bottomCenterX = imageViewLocation4[0] + ((bottomIcon.getRight() - bottomIcon.getLeft()) / 2);
                    bottomRightX = imageViewLocation4[0] + ((bottomIcon.getRight() - bottomIcon.getLeft()) / 2) + dpToPx(getContext(), 10);

                }
            });
        }
    }

    /**
     * Draws the lines0 path from the top icon's left track at its picture bottom to the left
     * icon's right edge on its upper track. The last pair passed to animatePath combines the start
     * x with the end y.
     */
    private void drawRightTopLine() {
        rightTopLine = new AnimatedPathView(getContext(), null);

        rightTopLine.animatePath(topLeftX, topIconBottomY, leftIconRightX, leftUpperY, topLeftX, leftUpperY);
        rootView = addLineToDiagram(rootView, rightTopLine);
    }

    /**
     * Draws the lines1 path from the top icon's centre track to the bottom anchor on the bottom
     * icon's centre track.
     */
    private void drawCenterTopLine() {
        centerTopLine = new AnimatedPathView(getContext(), null);

        centerTopLine.animatePath(topCenterX, topIconBottomY, bottomCenterX, bottomAnchorY, topCenterX, bottomAnchorY);
        rootView = addLineToDiagram(rootView, centerTopLine);
    }

    /**
     * Draws the lines2 path from the top icon's right track to the right icon's left edge on its
     * upper track.
     */
    private void drawLeftTopLine() {
        leftTopLine = new AnimatedPathView(getContext(), null);

        leftTopLine.animatePath(topRightX, topIconBottomY, rightIconLeftX, rightUpperY, topRightX, rightUpperY);
        rootView = addLineToDiagram(rootView, leftTopLine);
    }

    /**
     * Draws the lines3 path from the left icon's right edge to the right icon's left edge, both on
     * their centre tracks.
     */
    private void drawLeftMidLine() {
        leftMidLine = new AnimatedPathView(getContext(), null);

        leftMidLine.animatePath(leftIconRightX, leftCenterY, rightIconLeftX, rightCenterY, leftIconRightX, rightCenterY);

        rootView = addLineToDiagram(rootView, leftMidLine);
    }

    /**
     * Draws the lines4 path from the left icon's right edge on its lower track to the bottom
     * icon's left track at the anchor; here the last pair combines the end x with the start y.
     */
    private void drawRightMidLine() {
        rightMidLine = new AnimatedPathView(getContext(), null);

        rightMidLine.animatePath(leftIconRightX, leftLowerY, bottomLeftX, bottomAnchorY, bottomLeftX, leftLowerY);

        rootView = addLineToDiagram(rootView, rightMidLine);
    }

    /**
     * Draws the lines5 path from the bottom icon's right track at the anchor to the right icon's
     * left edge on its lower track.
     */
    private void drawCenterBottomLine() {
        centerBottomLine = new AnimatedPathView(getContext(), null);

        centerBottomLine.animatePath(bottomRightX, bottomAnchorY, rightIconLeftX, rightLowerY, bottomRightX, rightLowerY);

        rootView = addLineToDiagram(rootView, centerBottomLine);
    }

    /**
     * Draws the lines6 path, which has the same two endpoints as the lines4 path in reverse order
     * and the same third point.
     */
    private void drawRightBottomLine() {
        rightBottomLine = new AnimatedPathView(getContext(), null);

        rightBottomLine.animatePath(bottomLeftX, bottomAnchorY, leftIconRightX, leftLowerY, bottomLeftX, leftLowerY);
        rootView = addLineToDiagram(rootView, rightBottomLine);
    }

    /**
     * Parses str as a double, divides it by mode and formats it with the default locale's number
     * format, keeping at most num decimals and dropping trailing zeros. Example: ("2500", 1000, 2)
     * gives "2.5". The format may add grouping, e.g. "1,234.5" in US English. A null or
     * non-numeric str gives "".
     */
    private String BigDecimalToStringFormat(String str, int mode, int num) {
        String value = "";
        try {
            double parsed = Double.parseDouble(str);
            double divided = parsed / mode;
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(num);//设置要保留的小数位
            String result = String.valueOf(nf.format(divided));
            value = result;
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * Turns row 1 of deviceData into one display map and appends it to displayItems. Needs at
     * least two rows, and the number parsing outside the try below throws on a missing or
     * non-numeric power value.
     */
    private void buildDisplayItem() {

        // deviceData row 0 carries the response status ("code", "errCode") and row 1 carries the
        // values. A missing or empty STA becomes "-1", which matches no case below, so no flow
        // line is switched on.
        String sta = this.deviceData.get(1).get("STA") != null && !this.deviceData.get(1).get("STA").isEmpty() ? this.deviceData.get(1).get("STA") : "-1";

        // Each power value defaults to "0" and keeps it when no branch below assigns one.
        String inverterPower = "0";
        String operatingLoad = "0";
        String pvPower = "0";
        String apStoragePower = "0";
        String toGridPower = "0";
        String fromGridPower = "0";
        // requestDetailRows writes "offline" to this setting before each fetch it starts.
        if ("online".equalsIgnoreCase(BaseApplication.getSetting("OnlineFlag"))) {
            try {
                // All six values are parsed before any is used, so one missing or non-numeric
                // field leaves every power string at "0". Parsed values come out of String.valueOf
                // as text such as "1500.0".
                double sp0 = Double.parseDouble(this.deviceData.get(1).get("SP0"));
                double sp1 = Double.parseDouble(this.deviceData.get(1).get("SP1"));
                double sp2 = Double.parseDouble(this.deviceData.get(1).get("SP2"));
                double sp3 = Double.parseDouble(this.deviceData.get(1).get("SP3"));
                double sp4 = Double.parseDouble(this.deviceData.get(1).get("SP4"));
                double sp5 = Double.parseDouble(this.deviceData.get(1).get("SP5"));

                // STA "0" uses SP0 as both inverter and storage power; "1" uses SP1 for storage
                // only; any other state leaves storage at "0".
                if ("0".equals(sta)) {
                    inverterPower = String.valueOf(sp0);
                }

                pvPower = String.valueOf(sp2);

                if ("0".equals(sta)) {
                    apStoragePower = String.valueOf(sp0);
                } else if ("1".equals(sta)) {
                    apStoragePower = String.valueOf(sp1);
                }

                operatingLoad = String.valueOf(sp3);
                // Only one grid direction is filled. SP4 goes to export when it is at least SP5,
                // otherwise SP5 goes to import. Example: SP4 0 and SP5 800 give toGrid "0" and
                // fromGrid "800.0"; SP4 0 and SP5 0 give toGrid "0.0".
                if (sp4 >= sp5) {
                    toGridPower = String.valueOf(sp4);
                } else {
                    fromGridPower = String.valueOf(sp5);
                }

            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } else {
            // inverterPower is copied only for STA "0". The other values are copied as stored and
            // are null if a key is absent, which makes the parsing below throw.
            if ("0".equals(sta)) {
                inverterPower = this.deviceData.get(1).get("APStoragePower");
            }
            operatingLoad = this.deviceData.get(1).get("OperatingLoad");
            pvPower = this.deviceData.get(1).get("PVPower");
            apStoragePower = this.deviceData.get(1).get("APStoragePower");
            toGridPower = this.deviceData.get(1).get("ToGridPower");
            fromGridPower = this.deviceData.get(1).get("FromGridPower");
        }

        // Which flow lines to animate, chosen from PV, grid and load power and the storage state
        boolean isLines0 = false, isLines1 = false, isLines2 = false;
        boolean isLines3 = false, isLines4 = false;
        boolean isLines5 = false, isLines6 = false;


        // With PV above zero the grid pair picks one of three blocks: export only, neither, or
        // import only. If both grid values are nonzero, none matches and every flag stays false.
        // Integer.valueOf throws for a non-integer STA, while "-1" falls to default.
        if (Double.parseDouble(pvPower) > 0) {

            // Example for state 0 with export: pv 3000 and load 1000 make pv exceed load, so
            // lines0, lines2 and lines6 are set. A negative load matches no inner test.
            if (Double.parseDouble(toGridPower) != 0 && Double.parseDouble(fromGridPower) == 0) {
                switch (Integer.valueOf(sta)) {
                    case 0:
                        if (Double.parseDouble(operatingLoad) == 0) {
                            isLines0 = true;
                            isLines6 = true;
                        } else if (Double.parseDouble(operatingLoad) > 0) {
                            if (Double.parseDouble(pvPower) > Double.parseDouble(operatingLoad)) {
                                isLines0 = true;
                                isLines2 = true;
                                isLines6 = true;
                            } else if (Double.parseDouble(pvPower) == Double.parseDouble(operatingLoad)) {
                                isLines2 = true;
                                isLines6 = true;
                            } else if (Double.parseDouble(pvPower) < Double.parseDouble(operatingLoad)) {
                                isLines2 = true;
                                isLines5 = true;
                                isLines6 = true;
                            }
                        }
                        break;
                    case 1:
                        if (Double.parseDouble(operatingLoad) == 0) {
                            isLines0 = true;
                            isLines1 = true;
                        } else if (Double.parseDouble(operatingLoad) > 0) {
                            isLines0 = true;
                            isLines1 = true;
                            isLines2 = true;
                        }
                        break;
                    case 2:
                        if (Double.parseDouble(operatingLoad) == 0) {
                            isLines0 = true;
                        } else if (Double.parseDouble(operatingLoad) > 0) {
                            isLines0 = true;
                            isLines2 = true;
                        }
                        break;
                    default:
                        break;

                }
            } else if (Double.parseDouble(toGridPower) == 0 && Double.parseDouble(fromGridPower) == 0) {
                // With no grid flow, state 0 needs a nonzero load to set lines2 and lines5, while
                // state 2 sets lines2 whatever the load is.
                switch (Integer.valueOf(sta)) {
                    case 0:
                        if (Double.parseDouble(operatingLoad) != 0) {
                            isLines2 = true;
                            isLines5 = true;
                        }
                        break;
                    case 1:
                        if (Double.parseDouble(operatingLoad) == 0) {
                            isLines1 = true;
                        } else if (Double.parseDouble(operatingLoad) > 0) {
                            isLines1 = true;
                            isLines2 = true;
                        }
                        break;
                    case 2:
                        isLines2 = true;
                        break;
                    default:
                        break;
                }
            } else if (Double.parseDouble(toGridPower) == 0 && Double.parseDouble(fromGridPower) != 0) {
                switch (Integer.valueOf(sta)) {
                    case 0:
                        isLines2 = true;
                        isLines3 = true;
                        isLines5 = true;
                        break;
                    case 1:
                        // Test order matters. Since pv is above zero here, load == 0 is reached
                        // only after the first two tests fail, and only 0 < load < pv reaches the
                        // last branch. Example: pv 2000 with load 500 sets lines1, lines2 and
                        // lines4; load 2500 sets lines2, lines3 and lines4.
                        if (Double.parseDouble(operatingLoad) > Double.parseDouble(pvPower)) {
                            isLines2 = true;
                            isLines3 = true;
                            isLines4 = true;
                        } else if (Double.parseDouble(operatingLoad) == Double.parseDouble(pvPower)) {
                            isLines2 = true;
                            isLines4 = true;
                        } else if (Double.parseDouble(operatingLoad) == 0) {
                            isLines1 = true;
                            isLines4 = true;
                        } else if (Double.parseDouble(operatingLoad) > 0) {
                            isLines1 = true;
                            isLines2 = true;
                            isLines4 = true;
                        }
                        break;
                    case 2:
                        isLines2 = true;
                        isLines3 = true;
                        break;
                    default:
                        break;
                }
            }
        } else {
            // With no PV, this test fails only for export without import, which goes to the final
            // branch: state 0 sets lines6, plus lines5 for a nonzero load. Inside, both grid
            // values nonzero match neither inner test and set nothing.
            if (Double.parseDouble(toGridPower) == 0 || Double.parseDouble(fromGridPower) != 0) {
                if (Double.parseDouble(toGridPower) == 0 && Double.parseDouble(fromGridPower) == 0) {
                    if (Integer.valueOf(sta) == 0 && Double.parseDouble(operatingLoad) != 0) {
                        isLines5 = true;
                    }
                } else if (Double.parseDouble(toGridPower) == 0 && Double.parseDouble(fromGridPower) != 0) {

                    switch (Integer.valueOf(sta)) {
                        case 0:
                            isLines3 = true;
                            isLines5 = true;
                            break;
                        case 1:
                            if (Double.parseDouble(operatingLoad) == 0) {
                                isLines4 = true;
                            } else if (Double.parseDouble(operatingLoad) > 0) {
                                isLines3 = true;
                                isLines4 = true;
                            }
                            break;
                        case 2:
                            isLines3 = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if (Integer.valueOf(sta) == 0) {
                isLines6 = true;
                isLines5 = Double.parseDouble(operatingLoad) != 0;
            }
        }

        String todayEnergy="0";
        String totalEnergy="0";
        String totalCo2="0";

        List<Map<String, Object>> powerDetailValueMap = new ArrayList<Map<String, Object>>();
        // SD holds a JSON list of records. The record with FL "1" supplies today's and total
        // energy, and FL "2" supplies the CO2 total. If several records share an FL, the last one
        // wins. A today value that cannot be formatted becomes "--"; a total that cannot be
        // formatted becomes "0", since applyDisplayData parses both totals as numbers.
        String jsonStr = String.valueOf(this.deviceData.get(1).get("SD"));
        // String.valueOf turns a missing SD into the text "null" before it is parsed.
        powerDetailValueMap = DataUtils.parseObjectMapList(jsonStr);

        for (Map<String, Object> elemap : powerDetailValueMap) {
            if ("1".equals(elemap.get("FL"))) {
                todayEnergy = DataUtils.formatOrDefault(elemap.get("DE"), "--");
                totalEnergy = DataUtils.formatOrDefault(elemap.get("Total_Energy"), "0");
            }
            if ("2".equals(elemap.get("FL"))) {
                totalCo2 = DataUtils.formatOrDefault(elemap.get("Total_Energy"), "0");
            }
        }

        Map<String, String> item = new HashMap<>();

        item.put("todayEnergy", todayEnergy);
        item.put("totalEnergy", totalEnergy);
        item.put("totalCo2", totalCo2);
        item.put("operatingMode", this.deviceData.get(1).get("MOD"));
        // SOC keeps its value with divisor 1 and at most one decimal, e.g. "87" stays "87". A
        // missing SOC gives "", and the card then shows only "%".
        item.put("soc", BigDecimalToStringFormat(this.deviceData.get(1).get("SOC"), 1, 1));
        item.put("inverterPower", inverterPower);
        item.put("operatingLoad", operatingLoad);
        item.put("pvPower", pvPower);
        item.put("apStoragePower", apStoragePower);
        item.put("toGridPower", toGridPower);
        item.put("fromGridPower", fromGridPower);

        // Flags are stored as "1" or "0", and applyDisplayData treats only "1" as set. lines0
        // through lines6 map in order to drawRightTopLine, drawCenterTopLine, drawLeftTopLine,
        // drawLeftMidLine, drawRightMidLine, drawCenterBottomLine and drawRightBottomLine.
        item.put("lines0", isLines0 ? "1" : "0");
        item.put("lines1", isLines1 ? "1" : "0");
        item.put("lines2", isLines2 ? "1" : "0");
        item.put("lines3", isLines3 ? "1" : "0");
        item.put("lines4", isLines4 ? "1" : "0");
        item.put("lines5", isLines5 ? "1" : "0");
        item.put("lines6", isLines6 ? "1" : "0");

        // Appended, so the list must be empty beforehand for this map to be index 0.
        this.displayItems.add(item);
    }

    /**
     * Writes displayItems index 0 to the screen; call it only after buildDisplayItem has filled an
     * emptied list. Icons are only ever switched to blue here, so clearViews must restore the
     * defaults before each rebuild. totalEnergy and totalCo2 are parsed as numbers, and a
     * non-numeric value throws.
     */
    public void applyDisplayData() {
        socCard.setValue(displayItems.get(0).get("soc")+"%");
        todayEnergyCard.setValue(displayItems.get(0).get("todayEnergy"));
//        Energy:  >= 10000   --> MWh    //<10000 --> kWh
        if(Double.parseDouble(String.valueOf(displayItems.get(0).get("totalEnergy"))) < 10000) {
            // Totals below 10000 show as given in kWh. Example: "9500" shows "9500" kWh, while
            // "25000" shows "25.00" MWh. The MWh text uses Locale.US, so it always has a dot.
            totalEnergyCard.setValue(String.valueOf(displayItems.get(0).get("totalEnergy")));
            totalEnergyCard.setUnit("kWh");
        } else {
            totalEnergyCard.setUnit("MWh");
            totalEnergyCard.setValue(String.format(Locale.US, "%.2f",Double.parseDouble(String.valueOf(displayItems.get(0).get("totalEnergy"))) / 1000));
        }
        // totalCo2 is divided by 1.36, e.g. 272 becomes "200.0", and passed to
        // formatNumberWithUnits with 5 as its second argument. Index 0 of the returned list is
        // shown as the value and index 1 as the unit.
        List<String> tc =  InstallerUtils.formatNumberWithUnits(String.valueOf(Double.parseDouble(String.valueOf(displayItems.get(0).get("totalCo2"))) / 1.36), 5);
        co2Card.setValue(tc.get(0));
        co2Card.setUnit(tc.get(1));

        // Flags are checked in a fixed order. Each set flag colours the icons it touches and adds
        // one line view, so several lines can show at once, and an icon shared by two flags is
        // simply set twice.
        if (displayItems.get(0).get("lines0") != null && "1".equals(displayItems.get(0).get("lines0").toString())) {
            topStateIcon.setImageResource(R.drawable.ic_earth_blue);
            leftStateIcon.setImageResource(R.drawable.ic_arrow_l_b);
            drawRightTopLine();
        }
        if (displayItems.get(0).get("lines1") != null && "1".equals(displayItems.get(0).get("lines1").toString())) {
            topStateIcon.setImageResource(R.drawable.ic_earth_blue);
            bottomStateIcon.setImageResource(R.drawable.ic_battery_blue);
            drawCenterTopLine();
        }
        if (displayItems.get(0).get("lines2") != null && "1".equals(displayItems.get(0).get("lines2").toString())) {
            topStateIcon.setImageResource(R.drawable.ic_earth_blue);
            rightStateIcon.setImageResource(R.drawable.ic_arrow_r_b);
            drawLeftTopLine();
        }
        if (displayItems.get(0).get("lines3") != null && "1".equals(displayItems.get(0).get("lines3").toString())) {
            leftStateIcon.setImageResource(R.drawable.ic_arrow_l_b);
            rightStateIcon.setImageResource(R.drawable.ic_arrow_r_b);
            drawLeftMidLine();
        }
        if (displayItems.get(0).get("lines4") != null && "1".equals(displayItems.get(0).get("lines4").toString())) {
            bottomStateIcon.setImageResource(R.drawable.ic_battery_blue);
            leftStateIcon.setImageResource(R.drawable.ic_arrow_l_b);
            drawRightMidLine();
        }
        if (displayItems.get(0).get("lines5") != null && "1".equals(displayItems.get(0).get("lines5").toString())) {
            bottomStateIcon.setImageResource(R.drawable.ic_battery_blue);
            rightStateIcon.setImageResource(R.drawable.ic_arrow_r_b);
            drawCenterBottomLine();
        }
        if (displayItems.get(0).get("lines6") != null && "1".equals(displayItems.get(0).get("lines6").toString())) {
            bottomStateIcon.setImageResource(R.drawable.ic_battery_blue);
            leftStateIcon.setImageResource(R.drawable.ic_arrow_l_b);
            drawRightBottomLine();
        }

        // Each label is written only for a value above zero; otherwise it keeps the empty text
        // clearViews left. The value is divided by 1000 and suffixed with kW, e.g. "2500" becomes
        // "2.5kW". A null value makes isEmpty throw.
        if (!displayItems.get(0).get("operatingLoad").isEmpty() && Double.parseDouble(displayItems.get(0).get("operatingLoad")) > 0) {
            loadPowerText.setText(BigDecimalToStringFormat(displayItems.get(0).get("operatingLoad"), 1000, 2) + "kW");
        }
        if (!displayItems.get(0).get("pvPower").isEmpty() && Double.parseDouble(displayItems.get(0).get("pvPower")) > 0) {
            pvPowerText.setText(BigDecimalToStringFormat(displayItems.get(0).get("pvPower"), 1000, 2) + "kW");
        }
        if (!displayItems.get(0).get("toGridPower").isEmpty() && Double.parseDouble(displayItems.get(0).get("toGridPower")) > 0) {
            gridPowerText.setText(BigDecimalToStringFormat(displayItems.get(0).get("toGridPower"), 1000, 2) + "kW");
        }
        // A positive import value overwrites any export value written to the same grid label just
        // above.
        if (!displayItems.get(0).get("fromGridPower").isEmpty() && Double.parseDouble(displayItems.get(0).get("fromGridPower")) > 0) {
            gridPowerText.setText(BigDecimalToStringFormat(displayItems.get(0).get("fromGridPower"), 1000, 2) + "kW");
        }
        if (!displayItems.get(0).get("apStoragePower").isEmpty() && Double.parseDouble(displayItems.get(0).get("apStoragePower")) > 0) {
            storagePowerText.setText(BigDecimalToStringFormat(displayItems.get(0).get("apStoragePower"), 1000, 2) + "kW");
        }
    }

    /**
     * Starts a fresh data load. It resets the diagram and both lists on the main thread, then
     * fetches the latest device fields on a worker thread and signals handler case 0.
     */
    public void reloadStorageData() {
        //清空显示数据
        clearViews();
        // The worker replaces deviceData rather than refilling it, so this clear only empties the
        // old list.
        this.deviceData.clear();
        this.displayItems.clear();

        // Field names for getDeviceLastData, split from one comma-separated string.
        List<String> names = Arrays.asList("MOD,STA,BS,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP0,SI0,SV0,SSOC0,CE0,RT0,DE0,SP1,SI1,SV1,SSOC1,CE1,RT1,DE1,SP2,SI2,SV2,SSOC2,CE2,RT2,DE2,SP3,SI3,SV3,SSOC3,CE3,RT3,DE3,SP4,SI4,SV4,SSOC4,CE4,RT4,DE4,SP5,SI5,SV5,SSOC5,CE5,RT5,DE5".split(","));
        new Thread(new Runnable() {
            // Obtained when the Runnable is built, on the calling thread; the worker only sets
            // what and sends it.
            Message message = handler.obtainMessage();

            @Override
            public void run() {
                StorageApi storageApi = new StorageApi();
                // System and storage ids come from saved settings. A null or empty reply is shown
                // by case 0 as no data.
                HomeFragmentByStorage.this.deviceData = storageApi.getDeviceLastData(BaseApplication.getSetting("SystemId"), BaseApplication.getSetting("StorageId"), names);

                this.message.what = 0;
                handler.sendMessage(this.message);
            }
        }).start();
    }

    /**
     * Loading starts only on the first enter animation, which shows the loading dialog and
     * requests the EID; any other animation resets entered.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter && !entered) { // 当页面进入前台时
            entered = true;
            showLoadingDialog(getActivity());
            requestDetailRows();
        } else {
            entered = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    /**
     * First step of every load, including pull-to-refresh. It saves the offline flag and a
     * permission value of "1", then fetches EID rows on a worker thread and signals handler case
     * 1.
     */
    private void requestDetailRows() {
        BaseApplication.putSetting("OnlineFlag", "offline");
        BaseApplication.putSetting("UserPermissions", "1");

        new Thread(new Runnable() {
            Message message = handler.obtainMessage();
            @Override
            public void run() {
                StorageApi api = new StorageApi();
                HomeFragmentByStorage.this.eidRows = api.fetchEid();
                this.message.what = 1;
                handler.sendMessage(this.message);
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting here lets the next enter animation start a new load.
        entered = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies. A worker still running can post afterwards, which the isAdded
        // check in handleMessage guards.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
     * fragment. Message 1 is the EID reply and message 0 is the data reply; both are read here
     * before any view changes.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) return false;
            switch (msg.what) {
                case 0:
                    dismissLoadingDialog();
                    noDataText.setVisibility(View.GONE);

                    Map<String, Object> flag = new HashMap<>();
                    // The activity receives a label joined from the dashboard title resource and
                    // the system name; the cast requires the host activity to be
                    // MainActivityByStorage.
                    flag.put("flag", getResources().getString(R.string.page_dashboard_view) + ":" + BaseApplication.getSystemName());
                    ((MainActivityByStorage) getActivity()).sendFlagMessage(flag, 0);

                    if (deviceData != null && !deviceData.isEmpty()) {
                        // Success needs code "1" and an errCode that is absent or "0". Row 1 is
                        // then read, so a successful reply must carry at least two rows.
                        if (deviceData.get(0).get("code") != null && "1".equals(deviceData.get(0).get("code"))) {
                            if (deviceData.get(0).get("errCode") == null || "0".equals(deviceData.get(0).get("errCode"))) {

                                String timeZone = deviceData.get(1).get("T");

                                buildDisplayItem();
                                applyDisplayData();
                            } else {
                                // errCode 1, 500, 501 and 502 pass silently. Any other code is
                                // looked up by reflection as the string resource named
                                // errCode_public_ plus the code and shown as a toast. A code with
                                // no such resource throws, is printed, and shows nothing.
                                if ("1".equals(deviceData.get(0).get("errCode")) ||
                                        "500".equals(deviceData.get(0).get("errCode")) ||
                                        "501".equals(deviceData.get(0).get("errCode")) ||
                                        "502".equals(deviceData.get(0).get("errCode"))) {

                                } else {
                                    try {
                                        String errCodeStr = "errCode_public_" + deviceData.get(0).get("errCode");
                                        Field field = R.string.class.getDeclaredField(errCodeStr);
                                        int resId = field.getInt(R.string.class);
                                        String message = getResources().getString(resId);
                                        showToast(message);
                                    } catch (Exception e) {
                                        System.out.println(e.toString());
                                    }
                                }
                            }
                        } else {
                            // A code other than "1" shows the no-data text and toasts the resource
                            // code_public_ plus the code, found the same way. A null code builds
                            // code_public_null.
                            noDataText.setVisibility(View.VISIBLE);
                            try {
                                String code = deviceData.get(0).get("code");
                                String codeStr = "code_public_" + code;
                                Field field = R.string.class.getDeclaredField(codeStr);
                                int resId = field.getInt(R.string.class);
                                String codeDescription = getResources().getString(resId);
                                showToast(codeDescription);
                            } catch (Exception e) {
                                System.out.println(e.toString());
                            }
                        }
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                    }

                    // Ends the refresh spinner when this load came from a pull.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    break;
                case 1:
                    // The EID is accepted only when row 0 has code "1" and answer "0"; a null code
                    // or answer makes equals throw. It is then stored through
                    // BaseApplication.setEid and the data load starts. Otherwise the loading
                    // dialog closes and the local connection screen opens.
                    if (eidRows != null && eidRows.size() != 0 && eidRows.get(0).get("code").equals("1") && eidRows.get(0).get("answer").equals("0")) {
                        String eid = eidRows.get(0).get("eid");

                        BaseApplication.setEid(eid);
                        reloadStorageData();
                    } else {
                        dismissLoadingDialog();
                        openLocalConnection();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Starts LocalConnectionActivityByEcu through the base class's new-task launcher, with
     * "toActivity" set to "2" in its bundle.
     */
    private void openLocalConnection() {
        Bundle bundle = new Bundle();
        bundle.putString("toActivity", "2");
        launchActivityNewTask(LocalConnectionActivityByEcu.class, bundle);
    }

    /**
     * Looks up every view in the inflated layout, then sets up the refresh layout, which needs
     * refreshLayout bound first.
     */
    private void bindViews(View view) {

        topIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_3);

        leftIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_4);
        rightIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_5);

        bottomIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_1);
        topStateIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_2);
        leftStateIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_10);
        bottomStateIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_11);
        rightStateIcon = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_12);

        refreshLayout = view.findViewById(R.id.home_by_storage_refresh_layout);
        pvPowerText = view.findViewById(R.id.ap_storage_diagram_public_icon_pv_diagram);
        gridPowerText = view.findViewById(R.id.ap_storage_diagram_public_icon_em_diagram);
        storagePowerText = view.findViewById(R.id.ap_storage_diagram_public_icon_ap_diagram);
        loadPowerText = view.findViewById(R.id.ap_storage_diagram_public_icon_p_diagram);

        lineContainer = view.findViewById(R.id.ap_storage_drawline);

        ImageView imageView6 = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_6);
        ImageView imageView7 = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_7);
        ImageView imageView8 = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_8);
        ImageView imageView9 = view.findViewById(R.id.ap_storage_diagram_public_screen_3_iv_9);

        co2Card = view.findViewById(R.id.ap_storage_diagram_card1);
        socCard = view.findViewById(R.id.ap_storage_diagram_card2);
        todayEnergyCard = view.findViewById(R.id.ap_storage_diagram_card3);
        totalEnergyCard = view.findViewById(R.id.ap_storage_diagram_card4);
        noDataText = view.findViewById(R.id.ap_storage_diagram_public_screen_1_iv_1);
        bottomAnchorText = view.findViewById(R.id.ap_storage_diagram_public_screen_2_iv_1);

        setupRefreshLayout();
    }

    private void setupRefreshLayout() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        // Only pull-down refresh is used. Each pull reruns the whole EID-then-data sequence
        // without showing the loading dialog.
        refreshLayout.setEnableLoadMore(false);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                requestDetailRows();
            }
        });
    }

}
