/*
 * Hosts two child chart fragments, an ECU chart and a meter chart, in R.id.container and shows one
 * at a time. onCreateView binds the views, builds the title list, then adds both children, with
 * the meter chart hidden. The title button opens a picker over the titles. The chosen index drives
 * switchFragment, which swaps the visible child and updates the title. On an enter animation the
 * current child's chart is refreshed, and the chart container is shown or hidden depending on the
 * device's firmware feature check.
 */
package com.lorsator.installertool.ecuModel.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.util.EcuVersionUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class DataFragmentByEcu extends BaseFragmentByEcu {
    private LinearLayout chartContainer;
    private ImageButton selectButton ;
    private TextView titleText;

    /**
     * Set on an enter animation and cleared on any other animation call, so back-to-back enter
     * callbacks refresh the chart only once.
     */
    private boolean isAnimatingIn = false;
    /**
     * Cleared by the first refreshFragment call, so the first enter animation after this instance
     * is created redraws nothing.
     */
    private boolean skipFirstRefresh = true;
    private EcuChartFragmentByEcu ecuChartFragment;
    private MeterChartFragmentByEcu meterChartFragment;
    /**
     * fragments and titles are parallel lists: index 0 is the ECU chart and its title, index 1 the
     * meter chart and its title; currentIndex points into both.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    private List<String> titles = new ArrayList<>();
    private FragmentManager fragmentManager;



    public DataFragmentByEcu() {
        // Required empty public constructor
    }

    public static DataFragmentByEcu newInstance() {
        DataFragmentByEcu fragment = new DataFragmentByEcu();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * index is the picker's first-column position, so it must stay within the fragments list. For
     * example, with currentIndex 0 and index 1, the ECU chart is hidden and the meter chart,
     * already added by initFragments, is shown.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment currentFragment = fragments.get(currentIndex);
        Fragment targetFragment = fragments.get(index);

        if (currentFragment != targetFragment) {
            boolean isAdded = targetFragment.isAdded();

            transaction.hide(currentFragment);

            if (!isAdded) {
                transaction.add(R.id.container, targetFragment);
            } else {
                transaction.show(targetFragment);
            }

            if (targetFragment.isAdded()) {
                transaction.show(targetFragment);
            }
        }

        // The commit runs asynchronously, but currentIndex and the title change at once. When
        // index equals currentIndex nothing is hidden or shown, and only the title is set again.
        transaction.commit();
        currentIndex = index;
        titleText.setText(titles.get(index)) ;
    }

    /**
     * Runs on every view creation. The fragments list outlives the view, so a non-empty list means
     * children from an earlier view still exist and must be removed first. The method ends with
     * index 0 visible.
     */
    private void initFragments() {
        if (!fragments.isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Walks the children known to fragmentManager, which onCreateView assigns before
            // calling this method.
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                transaction.remove(fragmentManager.getFragments().get(i));
            }
            // commitNow removes the old children synchronously before new ones are added under the
            // same tags, so findFragmentByTag in refreshFragment does not pick up an old instance.
            transaction.commitNow();
            fragments.clear();
        }

        ecuChartFragment = EcuChartFragmentByEcu.newInstance("ecuFragment");
        meterChartFragment = MeterChartFragmentByEcu.newInstance("meterFragment");

        fragments.add(ecuChartFragment);
        fragments.add(meterChartFragment);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container, ecuChartFragment, "ecuFragment");
        transaction.add(R.id.container, meterChartFragment, "meterFragment");
        // Both charts are added up front under fixed tags, so later switches need only hide and
        // show, and refreshFragment can look up either by tag.
        transaction.hide(meterChartFragment);
        transaction.show(ecuChartFragment);
        transaction.commit();
        currentIndex = 0;
        titleText.setText(titles.get(0));
    }

    private void refreshFragment(int index) {
        if (skipFirstRefresh) {
            skipFirstRefresh = false;
            return;
        }

        // Index 0 redraws the ECU chart; any other index refreshes the meter chart.
        if (index == 0) {
            EcuChartFragmentByEcu ecuChartFragmentByEcu = (EcuChartFragmentByEcu) getChildFragmentManager().findFragmentByTag("ecuFragment");
            // The lookup can return null while the adding transaction is still pending, because
            // commit is asynchronous.
            if (null != ecuChartFragmentByEcu) {
                ecuChartFragmentByEcu.redrawChart();
            }
        } else {
            MeterChartFragmentByEcu meterChartFragmentByEcu = (MeterChartFragmentByEcu) getChildFragmentManager().findFragmentByTag("meterFragment");
            if (null != meterChartFragmentByEcu) {
                meterChartFragmentByEcu.refreshChart();
            }
        }
    }

    private void bindViews(View view) {
        chartContainer = view.findViewById(R.id.lcc_ecu_chart_container);
        titleText = view.findViewById(R.id.text_view_data_title);
        selectButton = view.findViewById(R.id.btn_data_switch_meter);
        FrameLayout container = view.findViewById(R.id.container);
        // Order must match the fragments list. These entries are rebuilt on every bindViews call,
        // so indexes 0 and 1 stay stable when the view is recreated.
        titles.clear();
        titles.add(getResources().getString(R.string.title_ecu));
        titles.add(getResources().getString(R.string.title_meter));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        OptionsPickerBuilder picker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                switchFragment(options1);
            }
        });

        picker.setSubmitText(getResources().getString(R.string.action_ok));
        picker.setCancelText(getResources().getString(R.string.action_cancel));
        // Colors are resolved through SkinCompatResources so the picker follows the active skin.
        picker.setCancelColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.lcc_font_light_grey));
        picker.setBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.lcc_font_grey));
        picker.setTitleBgColor(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.lcc_font_grey));
        picker.setTextColorCenter(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.lcc_font_black));
        picker.setTextColorOut(skin.support.content.res.SkinCompatResources.getColor(getContext(), R.color.lcc_font_light_grey));
        OptionsPickerView pickerView = picker.build();
        pickerView.setPicker(titles);
        pickerView.show();
        // Preselects the visible chart. The position the user confirms comes back as options1 and
        // goes to switchFragment.
        pickerView.setSelectOptions(currentIndex);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_by_ecu, container, false);
        getContext();

        // bindViews must run before initFragments, which reads titles.get(0) and writes to
        // titleText.
        bindViews(view);
        fragmentManager = getChildFragmentManager();
        initFragments();

        return view;


    }

    private void onBecameVisible() {


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the first of consecutive enter callbacks refreshes the current chart and
        // re-evaluates container visibility.
        if (enter && !isAnimatingIn) {
            isAnimatingIn = true;
            refreshFragment(currentIndex);
            updateContainerVisibility();

        } else {
            isAnimatingIn = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            onBecameVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateContainerVisibility() {
        // The container is visible only when isFeatureSupported holds for the device type and
        // firmware; for example, type 3 with firmware 1.1.3 shows it and 1.1.2 hides it.
        if(EcuVersionUtils.isFeatureSupported()) {
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            chartContainer.setVisibility(View.GONE);
        }
    }
}
