/*
 * Hosts three history charts (energy production, maximum power and self-consumption) as child
 * fragments in one container and shows one at a time, chosen from a picker. titles and fragments
 * are parallel lists indexed by selectedIndex. setupFragments adds all three with tags and shows
 * the first, and switchTab hides the current one, shows the chosen one and updates the title.
 * onCreateAnimation refreshes the visible chart on enter animations after the first. onCreate must
 * cache the child manager before onCreateView runs, and initViews must fill titles before
 * setupFragments reads titles.get(0).
 */
package com.lorsator.installertool.apStorage.DataFragment;

import android.content.Context;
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
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * A simple {@link Fragment} subclass. Use the {@link DataFragmentByStorage#newInstance} factory
 * method to create an instance of this fragment.
 *
 */

public class DataFragmentByStorage extends BaseFragmentByEcu
{
    // 控件
    private ImageButton filterButton;
    private TextView titleText;

    // 筛选器
    private List<String> titles = new ArrayList();
    /**
     * Holds the fragments in the same order as titles, so one index picks both a title and its
     * fragment.
     */
    private List<Fragment> fragments = new ArrayList();
    /**
     * Index into titles and fragments, from 0 to 2, kept in step by setupFragments and switchTab.
     */
    private int selectedIndex = 0;

    // fragment
    private FragmentManager fragmentManager;
    /**
     * refreshFragment does not use these references; it looks the fragments up again by tag.
     */
    private HistoryEnergyFragmentByStorage energyFragment;
    private HistoryPowerFragmentByStorage powerFragment;
    private HistorySelfConsumptionFragmentByStorage selfConsumptionFragment;

    // 动画
    private boolean isAnimating = false;

    // 展示刷新
    private boolean isFirstShow = true;


    // 初始化
    private void setupFragments() {
        // Leftover child fragments, such as those restored after recreation, are removed with
        // commitNow so they are gone synchronously before new ones are added under the same tags.
        // Otherwise the tag lookups in refreshFragment could return a stale instance.
        if (!fragmentManager.getFragments().isEmpty()) {
            FragmentTransaction trac = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                Fragment fragment = fragmentManager.getFragments().get(i);
                trac.remove(fragment);
            }
            trac.commitNow();
            fragments.clear();
        }

        energyFragment = HistoryEnergyFragmentByStorage.newInstance("DataFragmentByStorage", "energyFragment");
        powerFragment = HistoryPowerFragmentByStorage.newInstance("DataFragmentByStorage", "powerFragment");
        selfConsumptionFragment = HistorySelfConsumptionFragmentByStorage.newInstance("DataFragmentByStorage", "selfFragment");

        fragments.add(energyFragment);
        fragments.add(powerFragment);
        fragments.add(selfConsumptionFragment);

        FragmentTransaction trac = getChildFragmentManager().beginTransaction();
        // All three are added up front under the tags refreshFragment looks up. Only the energy
        // chart is left visible.
        trac.add(R.id.content_data_storage, energyFragment, "energyFragment");
        trac.add(R.id.content_data_storage, powerFragment, "powerFragment");
        trac.add(R.id.content_data_storage, selfConsumptionFragment, "selfFragment");
        trac.hide(powerFragment);
        trac.hide(selfConsumptionFragment);
        trac.show(energyFragment);
        trac.commit();
        selectedIndex = 0;

        // Depends on initViews having filled titles; an empty list would throw here.
        titleText.setText(titles.get(0));
    }

    // 选择器
    private void showPicker() {
        // The first wheel index i is used directly as the tab index, since the picker is filled
        // from titles in fragment order.
        OptionsPickerBuilder pickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int i1, int i2, View view) {
                switchTab(i);
            }
        });

        pickerView.setSubmitText(getResources().getString(R.string.intel_alarm_method_title));
        pickerView.setCancelText(getResources().getString(R.string.intel_form_confirm));
        pickerView.setCancelColor(SkinCompatResources.getColor(getContext(), R.color.text_color_black_3));
        pickerView.setBgColor(SkinCompatResources.getColor(getContext(), R.color.text_color_black_6));
        pickerView.setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.text_color_black_6));
        pickerView.setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.text_color_green_0));
        pickerView.setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.text_color_black_3));
        OptionsPickerView pvOptions = pickerView.build();
        pvOptions.setPicker(titles);    // 设置内容
        pvOptions.show();          // 显示
        // Pre-selects the current tab so the wheel opens on the visible chart.
        pvOptions.setSelectOptions(selectedIndex);
    }

    /**
     * Example: with selectedIndex 0, picking 2 hides the energy chart, shows the already-added
     * self-consumption chart, sets selectedIndex to 2 and sets the third title. Picking the
     * current index when that fragment is already added commits an empty transaction and only
     * resets the title.
     */
    private void switchTab(int index) {
        FragmentTransaction trac = getChildFragmentManager().beginTransaction();

        Fragment nowFragment = fragments.get(selectedIndex);
        Fragment newFragment = fragments.get(index);

        if (nowFragment != newFragment) {
            boolean isAdded = newFragment.isAdded();
            trac.hide(nowFragment);

            // The add branch handles a fragment that is not yet attached to the child manager.
            // Otherwise it is only shown again.
            if (!isAdded) {
                trac.add(R.id.content_data_storage, newFragment);
            } else {
                trac.show(newFragment);
            }
        } else {
            if (!newFragment.isAdded()) {
                trac.add(R.id.content_data_storage, newFragment);
                trac.show(newFragment);
            }
        }
        trac.commit();
        selectedIndex = index;
        titleText.setText(titles.get(selectedIndex));
    }


    // 进入动画时刷新
    private void refreshFragment(int selectedIndex) {
        // The first enter animation is skipped because the charts were just created by
        // setupFragments.
        if (isFirstShow) {
            isFirstShow = false;
            return;
        }
        // Index 0 maps to the energy chart, 1 to maximum power and anything else to
        // self-consumption. A tag that is not found yields null and no refresh.
        if (selectedIndex == 0) {
            HistoryEnergyFragmentByStorage energyFragment = (HistoryEnergyFragmentByStorage) getChildFragmentManager().findFragmentByTag("energyFragment");
            if (energyFragment != null) {
                energyFragment.refreshChart();
            }

        } else if (1 == selectedIndex) {
            HistoryPowerFragmentByStorage powerFragment = (HistoryPowerFragmentByStorage) getChildFragmentManager().findFragmentByTag("powerFragment");
            if (powerFragment != null) {
                powerFragment.refreshChart();
            }

        } else {
            HistorySelfConsumptionFragmentByStorage selfConsumptionFragment = (HistorySelfConsumptionFragmentByStorage) getChildFragmentManager().findFragmentByTag("selfFragment");
            if (selfConsumptionFragment != null) {
                selfConsumptionFragment.refreshChart();
            }
        }
    }

    // 初始化控件与筛选器标题
    private void initViews(View view) {
        LinearLayout mLinearLayout = view.findViewById(R.id.title_data_storage);
        titleText = view.findViewById(R.id.title_text_data_storage);
        filterButton = view.findViewById(R.id.choose_button_storage);
        FrameLayout mFtameLayout = view.findViewById(R.id.content_data_storage);

        // Titles are cleared first so that recreating the view does not append a second set.
        titles.clear();
        titles.add(getResources().getString(R.string.intel_his_energy_production));
        titles.add(getResources().getString(R.string.intel_his_maximum_power));
        titles.add(getResources().getString(R.string.intel_his_self_consumption));

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    // 工厂方法
    public static DataFragmentByStorage newInstance() {
        DataFragmentByStorage fragment = new DataFragmentByStorage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DataFragmentByStorage() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the child fragment manager, which setupFragments uses to check for leftover
        // fragments.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_storage, container, false);
        Context mContext = getContext();

        initViews(view);
        setupFragments();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            onShown();
        }
    }

    private void onShown()
    {

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // isAnimating alternates between calls. An enter while it is false sets it to true and
        // refreshes, and any other call resets it to false. Example: enter refreshes, exit resets,
        // and the next enter refreshes again. Two enters in a row skip the refresh on the second
        // one.
        if (enter && !isAnimating)
        {
            isAnimating = true;
            refreshFragment(selectedIndex);
        }
        else
        {
            isAnimating = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
