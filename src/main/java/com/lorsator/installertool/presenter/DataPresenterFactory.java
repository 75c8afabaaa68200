/*
 * Maps the three data view types (0 ECU, 1 meter, 2 inverter) to names, tab items, layouts and
 * presenters, and picks the summary view each tab fills. The static enabledTypes array decides
 * which tabs addTypeItems builds. switchTypeLayout toggles the two layouts and creates the
 * matching MeterDataContract. dispatchData then sends that presenter's data to either the
 * single-value or the three-value unit view, using the same position rule.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorsator.installertool.R;
import com.lorsator.installertool.view.DataThreeUnitView;
import com.lorsator.installertool.view.DataTypeItem;
import com.lorsator.installertool.view.DataUnitView;

import java.util.List;

public class DataPresenterFactory {

    // 1 = type is shown; the index is the view type: 0 ecu, 1 meter, 2 inverter
    public static int[] enabledTypes = {1, 0, 1};

    /**
     * Any value other than 1 or 2, including negatives, falls into the default and is named "ecu",
     * matching createPresenter's fallback.
     */
    public static String typeName(int viewType) {
        switch (viewType) {
            case 1:
                return "meter";
            case 2:
                return "inverter";
            default:
                return "ecu";
        }
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * The layout is inflated with attachToRoot false, so the caller must add the returned view to
     * a parent itself.
     */
    public static View inflateTypeView(LayoutInflater inflater, ViewGroup parentView, boolean isMultiMeter) {
        return inflater.inflate(isMultiMeter ? R.layout.data_type_recycler : R.layout.data_type_recycler_single, parentView, false);
    }

    /**
     * Appends to both lists in the fixed order ECU, meter, inverter, and sets each item id to its
     * view type. With the default {1, 0, 1}, two entries are added: ECU with id 0, then inverter
     * with id 2. The lists are never cleared here, so a repeat call adds duplicates.
     */
    public static void addTypeItems(Context context, List<DataTypeItem> typeItemList, List<String> typeNameList) {
        Resources res = context.getResources();
        DataTypeItem item;
        if (enabledTypes[0] == 1) {
            String name = res.getString(R.string.data_ecu);
            item = new DataTypeItem();
            item.setId(0);
            item.setName(name);
            typeItemList.add(item);
            typeNameList.add(name);
        }

        if (enabledTypes[1] == 1) {
            String name = res.getString(R.string.data_meter);
            item = new DataTypeItem();
            item.setId(1);
            item.setName(name);
            typeItemList.add(item);
            typeNameList.add(name);
        }

        if (enabledTypes[2] == 1) {
            String name = res.getString(R.string.data_inverter);
            item = new DataTypeItem();
            item.setId(2);
            item.setName(name);
            typeItemList.add(item);
            typeNameList.add(name);
        }
    }

    /**
     * Assigns a new array rather than overwriting the old one, so code holding the previous array
     * reference keeps its old values.
     */
    public static void resetEnabledTypes() {
        enabledTypes = new int[]{1, 0, 1};
    }

    /**
     * Every view type other than 1 or 2 gets an EcuDataPresenter, so the result is never null.
     */
    public MeterDataContract createPresenter(int viewType) {
        MeterDataContract presenter;
        switch (viewType) {
            case 1:
                presenter = new MeterDataPresenter();
                break;
            case 2:
                presenter = new InverterChartPresenter();
                break;
            default:
                presenter = new EcuDataPresenter();
                break;
        }
        return presenter;
    }

    public static MeterDataContract switchTypeLayout(int position, LinearLayout singleLayout, LinearLayout multiLayout) {
        // Out-of-range positions collapse to 0; for example position 5 gives viewType 0 and an ECU
        // presenter.
        int viewType = position == 1 ? 1 : (position == 2 ? 2 : 0);
        // Only position 1 shows the multi layout; every other position, including unknown ones,
        // shows the single layout.
        if (position != 1) {
            singleLayout.setVisibility(View.VISIBLE);
            multiLayout.setVisibility(View.GONE);
        } else {
            singleLayout.setVisibility(View.GONE);
            multiLayout.setVisibility(View.VISIBLE);
        }
        DataPresenterFactory factory = new DataPresenterFactory();
        return factory.createPresenter(viewType);
    }

    public static void dispatchData(int position, MeterDataContract presenter, Object dataObj, Context context,
                                    String chartPosition, DataUnitView dataUnitView, DataThreeUnitView threeUnitView) {
        // Uses the same position-1 rule as switchTypeLayout, so the view that is filled matches
        // the layout made visible there.
        if (position != 1) {
            presenter.bindUnitView(dataObj, context, chartPosition, dataUnitView);
            return;
        }
        presenter.bindThreeUnitView(dataObj, context, chartPosition, threeUnitView);
    }
}
