// Stand-in for the library Android-PickerView 4.1.9 (com.bigkoo.pickerview, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One to three linked wheels: the second wheel lists options2.get(first index), the third
 * options3.get(first).get(second). Wheels without a list are hidden and report index 0.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        ViewGroup box = initFrame("optionspicker");
        wheel1 = findOrAddWheel(box, "options1");
        wheel2 = findOrAddWheel(box, "options2");
        wheel3 = findOrAddWheel(box, "options3");
        wheel1.setOnItemSelectedListener(index -> updateWheels(wheel2.getCurrentItem(), wheel3.getCurrentItem()));
        wheel2.setOnItemSelectedListener(index -> updateWheel3(wheel3.getCurrentItem()));
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items == null ? new ArrayList<T>() : options1Items));
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        setSelectOptions(mPickerOptions.option1, mPickerOptions.option2, mPickerOptions.option3);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        wheel1.setCurrentItem(option1);
        updateWheels(option2, option3);
    }

    /** Refills the second and third wheels for the current items, selecting the given indices where they fit. */
    private void updateWheels(int option2, int option3) {
        if (options2Items != null) {
            int first = wheel1.getCurrentItem();
            // A first index past the end of options2Items gives an empty second wheel in this
            // stub, while the library's picker indexes the list without such a check and throws.
            fill(wheel2, first < options2Items.size() ? options2Items.get(first) : null, option2);
        }
        updateWheel3(option3);
    }

    private void updateWheel3(int option3) {
        if (options3Items != null) {
            int first = wheel1.getCurrentItem();
            int second = wheel2.getCurrentItem();
            List<List<T>> group = first < options3Items.size() ? options3Items.get(first) : null;
            fill(wheel3, group != null && second < group.size() ? group.get(second) : null, option3);
        }
    }

    private void fill(WheelView wheel, List<T> items, int index) {
        List<T> list = items == null ? new ArrayList<T>() : items;
        wheel.setAdapter(new ArrayWheelAdapter<>(list));
        wheel.setCurrentItem(Math.max(0, Math.min(index, list.size() - 1)));
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), clickView);
        }
    }
}
