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
import androidx.fragment.app.k;
import androidx.fragment.app.r;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.bigkoo.pickerview.b.a_2;
import com.bigkoo.pickerview.d.e_2;
import com.bigkoo.pickerview.f.b_2;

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
    private List<Fragment> fragments = new ArrayList();
    private int selectedIndex = 0;

    // fragment
    private k fragmentManager;
    private HistoryEnergyFragmentByStorage energyFragment;
    private HistoryPowerFragmentByStorage powerFragment;
    private HistorySelfConsumptionFragmentByStorage selfConsumptionFragment;

    // 动画
    private boolean isAnimating = false;

    // 展示刷新
    private boolean isFirstShow = true;


    // 初始化
    private void setupFragments() {
        if (!fragments.isEmpty()) {
            r trac = getChildFragmentManager().i();
            for (int i = 0; i < fragmentManager.f0().size(); i++) {
                Fragment fragment = fragmentManager.f0().get(i);
                trac.n(fragment);
            }
            trac.j();
            fragments.clear();
        }

        energyFragment = HistoryEnergyFragmentByStorage.newInstance("DataFragmentByStorage", "energyFragment");
        powerFragment = HistoryPowerFragmentByStorage.newInstance("DataFragmentByStorage", "powerFragment");
        selfConsumptionFragment = HistorySelfConsumptionFragmentByStorage.newInstance("DataFragmentByStorage", "selfFragment");

        // The list order is the tab index used by switchTab, refreshFragment and titles: 0 energy,
        // 1 power, 2 self consumption.
        fragments.add(energyFragment);
        fragments.add(powerFragment);
        fragments.add(selfConsumptionFragment);

        // All three fragments are added under their tags and only energy is left visible, which
        // matches selectedIndex 0.
        r trac = getChildFragmentManager().i();
        trac.c(R.id.content_data_storage, energyFragment, "energyFragment");
        trac.c(R.id.content_data_storage, powerFragment, "powerFragment");
        trac.c(R.id.content_data_storage, selfConsumptionFragment, "selfFragment");
        trac.m(powerFragment);
        trac.m(selfConsumptionFragment);
        trac.r(energyFragment);
        trac.h();

        // This needs titles to be filled first, so initViews must run before setupFragments.
        titleText.setText(titles.get(0));
    }

    // 选择器
    private void showPicker() {
        a_2 pickerView = new a_2(getContext(), new e_2() {
            @Override
            public void a(int i, int i1, int i2, View view) {
                switchTab(i);
            }
        });

        pickerView.j(getResources().getString(R.string.intel_alarm_method_title));
        pickerView.e(getResources().getString(R.string.intel_form_confirm));
        pickerView.d(SkinCompatResources.getColor(getContext(), R.color.text_color_black_3));
        pickerView.c(SkinCompatResources.getColor(getContext(), R.color.text_color_black_6));
        pickerView.m(SkinCompatResources.getColor(getContext(), R.color.text_color_black_6));
        pickerView.k(SkinCompatResources.getColor(getContext(), R.color.text_color_green_0));
        pickerView.l(SkinCompatResources.getColor(getContext(), R.color.text_color_black_3));
        b_2 pvOptions = pickerView.a();
        pvOptions.z(titles);    // 设置内容
        pvOptions.u();          // 显示
        // The picker opens on the current tab, and a confirmed choice calls switchTab with the
        // chosen index.
        pvOptions.C(selectedIndex);
    }

    /**
     * The current fragment is hidden and the chosen one shown, or added if it is not in the
     * container yet. selectedIndex only changes after the commit is queued, and the index must be
     * in the range 0 to 2.
     */
    private void switchTab(int index) {
        r trac = getChildFragmentManager().i();

        Fragment nowFragment = fragments.get(selectedIndex);
        Fragment newFragment = fragments.get(index);

        if (nowFragment != newFragment) {
            boolean isAdded = newFragment.isAdded();
            trac.m(nowFragment);

            if (!isAdded) {
                trac.b(R.id.content_data_storage, newFragment);
            } else {
                trac.r(newFragment);
            }
        } else {
            if (!newFragment.isAdded()) {
                trac.b(R.id.content_data_storage, newFragment);
                trac.r(newFragment);
            }
        }
        trac.h();
        selectedIndex = index;
        titleText.setText(titles.get(selectedIndex));
    }


    // 进入动画时刷新
    private void refreshFragment(int selectedIndex) {
        // The first enter animation is skipped because the charts were just created. Each later
        // entry refreshes only the visible tab, looked up by tag, and a missing fragment is
        // skipped.
        if (isFirstShow) {
            isFirstShow = false;
            return;
        }
        if (selectedIndex == 0) {
            HistoryEnergyFragmentByStorage energyFragment = (HistoryEnergyFragmentByStorage) getChildFragmentManager().X("energyFragment");
            if (energyFragment != null) {
                energyFragment.refreshChart();
            }

        } else if (1 == selectedIndex) {
            HistoryPowerFragmentByStorage powerFragment = (HistoryPowerFragmentByStorage) getChildFragmentManager().X("powerFragment");
            if (powerFragment != null) {
                powerFragment.refreshChart();
            }

        } else {
            HistorySelfConsumptionFragmentByStorage selfConsumptionFragment = (HistorySelfConsumptionFragmentByStorage) getChildFragmentManager().X("selfFragment");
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
        // The isAnimating flag limits the refresh to once per enter. Any exit or repeated call
        // clears the flag for next time.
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
