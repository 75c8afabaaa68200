/*
 * Shows a grid of setting buttons grouped under collapsible title rows, and opens a settings
 * activity when a content button is tapped. initButtons fills allButtons with title and content
 * beans tagged by a sort key. refreshVisibleButtons then copies the visible beans into
 * visibleButtons, the list the adapter draws. onCreateView builds the recycler and adapter, but
 * the button list is rebuilt and trimmed by refreshButtonCounts when an entering animation starts,
 * so the grid shows nothing until that call. animationStarted limits this to one refresh per
 * entry, and onPause resets it.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.AppUtils;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.bean.ButtonBean;
import com.lorsator.installertool.ecuModel.setting.settingButton.SettingButtonAdapter;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingFragmentByStorage extends BaseFragmentByEcu {
    private RecyclerView recyclerView;
    private SettingButtonAdapter adapter;

    /**
     * Set when an entering animation triggers refreshButtonCounts, and cleared on any other
     * animation call and in onPause, so one entry produces one refresh.
     */
    private boolean animationStarted = false;


    /**
     * Master list of every button bean; initButtons replaces it with a new list, which drops any
     * collapse or visibility changes made by earlier clicks.
     */
    private List<ButtonBean> allButtons = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private List<ButtonBean> visibleButtons = new ArrayList<>();

    private void initButtons() {
        // Titles use the attribute "title" and buttons "content"; a title and its buttons share a
        // sort key such as "systemConfig", which is how clicks and refreshButtonCounts group them.
        allButtons = new ArrayList<>();
        // 4系统设置
        allButtons.add(new ButtonBean(4, R.string.btn_Systemsetting, R.drawable.selector_systemsetting, true, "title", true, 0, "systemConfig")); //系统设置
        allButtons.add(new ButtonBean(11, R.string.btn_systemCheck, R.drawable.selector_system_check, true, "content", true, 0, "systemConfig"));
        allButtons.add(new ButtonBean(12, R.string.btn_systemMode, R.drawable.selector_system, true, "content", true, 0, "systemConfig")); //系统运作模式

        // 2Ecu配置
        allButtons.add(new ButtonBean(2, R.string.btn_ECUSystem, R.drawable.selector_systemsetting, true, "title", true, 0, "ecuConfig")); //ECU配置
        allButtons.add(new ButtonBean(13, R.string.btn_NETtableMode, R.drawable.selector_nettable, true, "content", true, 0, "ecuConfig"));
        allButtons.add(new ButtonBean(14, R.string.btn_WLANAPset, R.drawable.selector_wlan, true, "content", true, 0, "ecuConfig"));
        allButtons.add(new ButtonBean(15, R.string.btn_00base, R.drawable.selector_szone_time, true, "content", true, 0, "ecuConfig")); //时区时间设置
    }

    private void setupRecycler() {
        // This fallback of 3 columns is used only when the fragment has no activity.
        int columns = 3;
        if (getActivity() != null) {
            getActivity().getWindow().getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For example, if pxToDp turns this width into 360, then 360 / 80 gives 4 columns.
            int screenWidth = displayMetrics.widthPixels;
            // The screen width in pixels goes through pxToDp, and the result is divided by 80 to
            // get the number of columns. If that value is below 80 the column count is 0, and
            // GridLayoutManager rejects a span count below 1.
            int pxTodp = AppUtils.pxToDp(getContext(), screenWidth);
            //动态计算可放按钮的数量
            columns = pxTodp / 80;
        }
        // 创建一个自定义的LayoutManager来禁用滚动
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false) {
            // The grid itself never scrolls vertically, whatever the number of rows.
            @Override
            public boolean canScrollVertically() {
                return false; // 禁用垂直滚动
            }
        };
        // The span lookup reads a final copy of the column count, since the anonymous class cannot
        // capture the reassigned local.
        final int finalColumns = columns;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 当前这个Item是否一个标题，如果是返回总列数，否则返回一列
                if (position < visibleButtons.size() && "title".equals(visibleButtons.get(position).getButtonAttr())) {
                    // A title spans all columns, so it sits on its own row and its group's buttons
                    // start on the next row; positions past the current list fall through to a
                    // span of 1.
                    return finalColumns;
                } else {
                    return 1; // 每个按钮占据1列
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given visibleButtons, which stays empty until refreshVisibleButtons runs.
        adapter = new SettingButtonAdapter(getContext(), visibleButtons);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SettingButtonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ButtonBean buttonBean) {
                // A title tap toggles its group: when its click flag is true, the bean whose
                // number equals the reported position gets flag false and rotation 180, and other
                // beans sharing the tapped sort key are hidden; otherwise it gets flag true and
                // rotation 0, and they are shown.
                if ("title".equals(buttonBean.getButtonAttr())) {
                    if (buttonBean.getButtonClick()) {
                        for (ButtonBean button : allButtons) {
                            if (button.getNumber() == position) {
                                button.setButtonClick(false);
                                button.setButtonRotation(180f);
                            } else {
                                if (buttonBean.getButtonSort().equals(button.getButtonSort())) {
                                    button.setVisibleFlag(false);
                                }
                            }
                        }
                    } else {
                        for (ButtonBean button : allButtons) {
                            if (button.getNumber() == position) {
                                button.setButtonClick(true);
                                button.setButtonRotation(0f);
                            } else {
                                if (buttonBean.getButtonSort().equals(button.getButtonSort())) {
                                    button.setVisibleFlag(true);
                                }
                            }
                        }
                        // After expanding, the feature check is reapplied, so a bean numbered 17
                        // keeps whatever visibility EcuVersionUtils allows.
                        updateFeatureVisibility();
                    }
                    // Both branches rebuild visibleButtons from the updated flags so the grid
                    // reflects the change.
                    refreshVisibleButtons();
                } else {
                    // Content taps pick an activity from the position value; values without a case
                    // do nothing.
                    switch (position) {
                        case 11:    //系统检测
                            launchActivity(SystemCheckByStorageActivity.class);
                            break;

                        case 12:  //系统工作模式
                            launchActivity(SystemModeActivityByStorage.class);
                            break;

                        case 13:  //NetTable
                            launchActivity(NetworkTableActivityByStorage.class);
                            break;

                        case 14:
                            launchActivity(WLANAPActivityByStorage.class);
                            break;

                        case 15:
                            launchActivity(DateTimeActivityByStorage.class);
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    private void refreshVisibleButtons() {
        // Refilling in allButtons order keeps each title ahead of its buttons; the adapter must
        // already exist, which setupRecycler guarantees when it runs first.
        visibleButtons.clear();
        for (ButtonBean bean : allButtons) {
            if (bean.getVisibleFlag()) {
                visibleButtons.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The recycler must be found before setupRecycler attaches the layout manager and adapter to
     * it.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rlv_recycler);
        new InfoDao(getActivity());
        initButtons();
        setupRecycler();
    }

    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";

    public SettingFragmentByStorage() {

        // Required empty public constructor

    }

    /**

     * Use this factory method to create a new instance of

     * this fragment using the provided parameters.

     *

     * @param param1 Parameter 1.

     * @param param2 Parameter 2.

     * @return A new instance of fragment SettingFragmentByStorage.

     */

    public static SettingFragmentByStorage newInstance(String param1, String param2) {

        // Stores the two strings under ARG_PARAM1 and ARG_PARAM2 in the arguments bundle, where
        // onCreate reads them back.
        SettingFragmentByStorage fragment = new SettingFragmentByStorage();

        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);

        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Sets the visible flag of any bean numbered 17 from EcuVersionUtils.isFeatureSupported();
     * beans with other numbers are left alone.
     */
    private void updateFeatureVisibility() {
        for (ButtonBean bean : allButtons) {
            if (17 == bean.getNumber()) {
                bean.setVisibleFlag(EcuVersionUtils.isFeatureSupported());
            }
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            getArguments().getString(ARG_PARAM1);

            getArguments().getString(ARG_PARAM2);

        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the first entering animation after a reset refreshes the buttons; an exit
        // animation, or a repeated enter while the flag is set, clears the flag instead.
        if (enter && !animationStarted) {
            animationStarted = true;
            refreshButtonCounts();
        } else {
            animationStarted = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Rebuilds the list from scratch, reapplies the feature check, then hides any group title that
     * would be the only visible bean of its group.
     */
    private void refreshButtonCounts() {
        initButtons();
        updateFeatureVisibility();
        // Each counter tallies the visible beans of one sort key, titles included: count1
        // inverterConfig, count2 ecuConfig, count3 meterConfig, count4 systemConfig.
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        int count4 = 0;
        for (ButtonBean bean : allButtons) {
            if ("inverterConfig".equals(bean.getButtonSort()) && bean.getVisibleFlag()) {
                count1++;
            }
            if ("ecuConfig".equals(bean.getButtonSort()) && bean.getVisibleFlag()) {
                count2++;
            }
            if ("meterConfig".equals(bean.getButtonSort()) && bean.getVisibleFlag()) {
                count3++;
            }
            if ("systemConfig".equals(bean.getButtonSort()) && bean.getVisibleFlag()) {
                count4++;
            }
        }
        // A count below 2 means nothing but the title is visible, so that sort's title (numbered 1
        // to 4) is hidden; if title 4 and buttons 11 and 12 are all visible, count4 is 3 and title
        // 4 stays, while with only the title visible it is 1 and the title is hidden.
        for (ButtonBean bean : allButtons) {
            if (1 == bean.getNumber()) {
                if (count1 < 2) {
                    bean.setVisibleFlag(false);
                }
            }
            if (2 == bean.getNumber()) {
                if (count2 < 2) {
                    bean.setVisibleFlag(false);
                }
            }
            if (3 == bean.getNumber()) {
                if (count3 < 2) {
                    bean.setVisibleFlag(false);
                }
            }
            if (4 == bean.getNumber()) {
                if (count4 < 2) {
                    bean.setVisibleFlag(false);
                }
            }
        }
        // Publishes the trimmed list to the adapter.
        refreshVisibleButtons();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.common_recyclerview_layout, container, false);

        initViews(view);

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here lets the next entering animation refresh the buttons again when
        // the fragment comes back.
        animationStarted = false; //重置
    }
}
