// Stand-in for the library Android-PickerView 4.1.9 (com.bigkoo.pickerview, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Year, month, day, hour, minute and second wheels (shown as setType says). Months and days are
 * limited to the range of setRangDate and follow the chosen year and month.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] WHEEL_NAMES = {"year", "month", "day", "hour", "min", "second"};
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(PickerOptions options) {
        super(options);
        startDate = options.startDate != null ? options.startDate : new GregorianCalendar(1900, Calendar.JANUARY, 1);
        endDate = options.endDate != null ? options.endDate : new GregorianCalendar(2100, Calendar.DECEMBER, 31);
        ViewGroup box = initFrame("timepicker");
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = findOrAddWheel(box, WHEEL_NAMES[i]);
            // A label not set stays empty in this stub, while the library then falls back to its
            // own year, month, day, hour, minute and second texts.
            wheels[i].setLabel(options.labels[i]);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        if (dayKey(date) < dayKey(startDate)) {
            date = startDate;
        } else if (dayKey(date) > dayKey(endDate)) {
            date = endDate;
        }
        int startYear = startDate.get(Calendar.YEAR);
        wheels[0].setAdapter(new NumericWheelAdapter(startYear, endDate.get(Calendar.YEAR)));
        wheels[0].setCurrentItem(date.get(Calendar.YEAR) - startYear);
        updateMonths(date.get(Calendar.MONTH) + 1);
        updateDays(date.get(Calendar.DAY_OF_MONTH));
        fill(wheels[3], 0, 23, date.get(Calendar.HOUR_OF_DAY));
        fill(wheels[4], 0, 59, date.get(Calendar.MINUTE));
        fill(wheels[5], 0, 59, date.get(Calendar.SECOND));
        wheels[0].setOnItemSelectedListener(index -> {
            updateMonths(value(1));
            updateDays(value(2));
        });
        wheels[1].setOnItemSelectedListener(index -> updateDays(value(2)));
    }

    private static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private int value(int column) {
        WheelView wheel = wheels[column];
        return ((Number) wheel.getAdapter().getItem(wheel.getCurrentItem())).intValue();
    }

    private void fill(WheelView wheel, int min, int max, int selected) {
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        wheel.setCurrentItem(Math.max(min, Math.min(max, selected)) - min);
    }

    /** Months 1..12 of the chosen year, cut to the range in its first and last year. */
    private void updateMonths(int selected) {
        int year = value(0);
        int min = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
        int max = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
        fill(wheels[1], min, max, selected);
    }

    /** Days of the chosen month, cut to the range in its first and last month. */
    private void updateDays(int selected) {
        int year = value(0);
        int month = value(1);
        int min = 1;
        int max = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
            min = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
            max = Math.min(max, endDate.get(Calendar.DAY_OF_MONTH));
        }
        fill(wheels[2], min, max, selected);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
            mPickerOptions.timeSelectListener.onTimeSelect(calendar.getTime(), clickView);
        }
    }
}
