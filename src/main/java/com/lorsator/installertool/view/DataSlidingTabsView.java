/*
 * Hosts a date bar and a four-page chart pager and reports each user action to a Handler as a
 * Message instead of loading data itself. After inflation, attach must be called first: it stores
 * the Handler and Context, inflates the layout, wires the buttons and at once posts message 0 with
 * today's date. Clicks, picker choices and page creation post codes 1 (query), 2 (next), 6 (picked
 * date) and 8 (page created), each with a Bundle of string params. The host fills the OverWebView
 * charts held in chartViewMap and calls enableButtons to undo the disabling done on each click.
 */
package com.lorsator.installertool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DataSlidingTabsView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private DataSlidingTabLayoutView selectTypeLayout;
    private ImageButton queryButton;
    /**
     * Midnight of the current day, refreshed on each click and in loadInitialData; it is the upper
     * bound for both the next button and the date picker.
     */
    private Date today;
    /**
     * Selected day as text, produced by InstallerUtils.formatDate(…, 1) or by the picker's
     * yyyy-MM-dd pattern, and parsed back with format 1 before use.
     */
    private String chooseDate;
    private ImageButton nextButton;
    /**
     * Rebuilt by showDatePicker before each showing, so its range and start date follow the
     * current today and chooseDate.
     */
    private TimePickerView datePicker;
    private Handler handler;
    private TextView dataText;
    private LinearLayout calendarLayout;

    /**
     * Chart views of the pages the pager currently holds, keyed by position as a decimal string
     * ("0" to "3"); instantiateItem adds entries and destroyItem removes them, so pages the pager
     * has released are absent.
     */
    private HashMap<String, OverWebView> chartViewMap = new HashMap<>();

    public DataSlidingTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measured heights are 0 before the first layout pass, and this throws if called before attach
     * has inflated the layout.
     */
    public int getCalendarHeight() {
        return calendarLayout.getMeasuredHeight();
    }

    public int getSelectTypeHeight() {
        return selectTypeLayout.getMeasuredHeight();
    }

    public TextView getDataText() {
        return dataText;
    }

    public Map<String, OverWebView> getChartViewMap() {
        return this.chartViewMap;
    }

    public void setChooseDate(String chooseDate) {
        this.chooseDate = chooseDate;
    }

    public String getChooseDate() {
        return this.chooseDate;
    }

    /**
     * Must run before anything that touches the views or posts messages, because handler and
     * context stay null until here and initViews posts message 0 right away.
     */
    public void attach(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        initViews();
    }

    private void disableButtons() {
        queryButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    public void enableButtons() {
        queryButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Disabling comes first so repeated taps cannot post duplicate requests; after the query
        // branch or a posting next branch the buttons stay disabled until the host calls
        // enableButtons.
        disableButtons();
        if (view == null) return;
        try {
            // If parsing fails, today keeps its value from loadInitialData or an earlier click.
            today = InstallerUtils.truncateToDay(new Date());
        } catch (ParseException e) {
            Logger.e(e, this.getClass().getName());
        }
        switch (view.getId()) {
            case R.id.query_btn_data:
                final Map<String, String> map = new HashMap<>();
                map.put("chooseDate", chooseDate);
                postMessage(1, map);
                break;
            case R.id.data_next_btn:
                try {
                    // The following day is only a bound check: when chooseDate already equals
                    // today, the next day lies after today, so the buttons are re-enabled and
                    // nothing is posted. Message 2 carries the current chooseDate, not the next
                    // day, leaving the step to the host.
                    final Date date = InstallerUtils.parseDate(InstallerUtils.getNextDay(chooseDate, 1), 1);
                    final Map<String, String> params = new HashMap<>();
                    if (date.getTime() > today.getTime()) {
                        enableButtons();
                    } else {
                        params.put("chooseDate", chooseDate);
                        postMessage(2, params);
                    }
                } catch (Exception e) {
                    Logger.e(e, this.getClass().getName());
                }
                break;
            // All three controls open the same picker instead of changing chooseDate directly; the
            // new date arrives through onTimeSelect as message 6.
            case R.id.data_previous_btn:
            case R.id.data_calendar_chooser:
            case R.id.data_text:
                try {
                    // If chooseDate cannot be parsed, the picker built earlier is shown unchanged.
                    showDatePicker(InstallerUtils.parseDate(chooseDate, 1));
                } catch (ParseException e) {
                    Logger.e(e, this.getClass().getName());
                }
                datePicker.show();
                enableButtons();
                break;
        }
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.data_sliding_tabs, this, true);
        this.calendarLayout = findViewById(R.id.data_calendar_layout);
        final OverViewPager pager = findViewById(R.id.slidingPager);
        pager.setAdapter(new GraphPagerAdapter());
        selectTypeLayout = findViewById(R.id.sliding_tabs);
        // Tab strip width is the screen width minus 6 dp on each side; e.g. a 1080 px screen where
        // dpToPx returns 18 gives 1080 - 36 = 1044 px.
        selectTypeLayout.setViewPager(
            pager,
            getResources().getDisplayMetrics().widthPixels - (2 * InstallerUtils.dpToPx(this.context, 6.0F)),
            this.handler
        );
        queryButton = findViewById(R.id.query_btn_data);
        queryButton.setOnClickListener(this);
        dataText = findViewById(R.id.data_text);
        findViewById(R.id.data_previous_btn).setOnClickListener(this);
        findViewById(R.id.data_calendar_chooser).setOnClickListener(this);
        dataText.setOnClickListener(this);
        nextButton = findViewById(R.id.data_next_btn);
        nextButton.setOnClickListener(this);
        loadInitialData();
    }

    /**
     * Resets to today: clears the picker, sets chooseDate from today, builds a fresh picker and
     * posts message 0. today must be set before showDatePicker, which uses it as the range end.
     */
    public void loadInitialData() {
        datePicker = null;
        try {
            today = InstallerUtils.truncateToDay(new Date());
            chooseDate = InstallerUtils.formatDate(today, 1);
            final Map<String, String> params = new HashMap<>();
            params.put("chooseDate", chooseDate);
            showDatePicker(today);
            postMessage(0, params);
        } catch (ParseException e) {
            Logger.e(e, this.getClass().getName());
        }
    }

    /**
     * Allows days from the fixed start date up to the today field, so that field must be current;
     * the listener turns the chosen Date into a yyyy-MM-dd string in
     * InstallerUtils.getTimeZone(null), stores it as chooseDate and posts message 6.
     */
    private void showDatePicker(Date chooseDate) throws ParseException {
        final Calendar selectedDate = Calendar.getInstance(InstallerUtils.getCurrentTimeZone());
        selectedDate.setTime(chooseDate);
        final Calendar startDate = Calendar.getInstance(InstallerUtils.getCurrentTimeZone());
        startDate.setTime(InstallerUtils.parseDate("2010-03-24", 1));
        final Calendar endDate = Calendar.getInstance(InstallerUtils.getCurrentTimeZone());
        endDate.setTime(today);
        final Date theSelectedDate = selectedDate.getTime();
        // This local shadows the field but holds the same instant, read back from endDate.
        final Date today = endDate.getTime();
        final TimePickerBuilder pickerBuilder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(InstallerUtils.getTimeZone(null));
                DataSlidingTabsView.this.chooseDate = dateFormat.format(date);
                final Map<String, String> params = new HashMap<>();
                params.put("chooseDate", DataSlidingTabsView.this.chooseDate);
                postMessage(6, params);
            }
        });

        // A selection on or after today opens at endDate, an earlier one at itself; e.g.
        // chooseDate equal to today uses endDate, one day earlier uses selectedDate.
        final Calendar initialDate = !theSelectedDate.before(today) ? endDate : selectedDate;
        pickerBuilder.setDate(initialDate);

        pickerBuilder.setRangDate(startDate, endDate);
        // Submit calls returnData, which fires onTimeSelect, before dismissing; cancel only
        // dismisses, so chooseDate stays as it was and no message is sent.
        pickerBuilder.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tvSubmit);
                final TextView ivCancel = (TextView) v.findViewById(R.id.ivCancel);
                tvSubmit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.returnData();
                        datePicker.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.dismiss();
                    }
                });
            }
        });
        // Only the year, month and day wheels are shown, and the empty labels drop the unit
        // suffixes.
        pickerBuilder.setType(new boolean[]{true, true, true, false, false, false});
        pickerBuilder.isCenterLabel(false);

        pickerBuilder.setDividerColor(getContext().getColor(R.color.primary_2));
        pickerBuilder.setTextColorCenter(getContext().getColor(R.color.primary_2));
        pickerBuilder.setTextColorOut(getContext().getColor(R.color.primary_2));
        pickerBuilder.setBgColor(getContext().getColor(R.color.primary));
        pickerBuilder.setLabel("", "", "", "", "", "");
        datePicker = pickerBuilder.build();
    }

    /**
     * Each map entry becomes a string extra in the Bundle; the Handler delivers the messages from
     * this view in the order they were sent.
     */
    private void postMessage(int messageCode, Map<String, String> map) {
        final Message msg = Message.obtain();
        msg.what = messageCode;
        final Bundle b = new Bundle();
        for (final String key : map.keySet()) {
            b.putString(key, map.get(key));
        }
        msg.setData(b);
        handler.sendMessage(msg);
    }


    /**
     * Builds one graph page per position and tells the host through message 8 which page needs its
     * chart loaded.
     */
    private class GraphPagerAdapter extends PagerAdapter {
        String[] pageTitles;

        private GraphPagerAdapter() {
            pageTitles = Objects.requireNonNull(getContext()).getResources().getStringArray(R.array.sliding_tabs);
        }

        @Override
        public int getCount() {
            // Fixed at four pages, so R.array.sliding_tabs needs at least four entries or
            // getPageTitle throws.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LayoutInflater inflater = LayoutInflater.from(DataSlidingTabsView.this.context);
            final View view = inflater.inflate(R.layout.graph_view, container, false);
            try {
                container.addView(view);
                final OverWebView chart = view.findViewById(R.id.webview_graph);
                // Registered before message 8 is posted, so the chart is already in the map when
                // the host handles that message.
                chartViewMap.put("" + position, chart);

                final Map<String, String> params = new HashMap<>();
                params.put("graphPosition", position + "");
                // Every page gets chooseDate converted by InstallerUtils.formatCache with mode 0,
                // so pages created later use whatever day is selected then.
                params.put("graphDate", InstallerUtils.formatCache(chooseDate, 0));
                postMessage(8, params);
            } catch (Exception e) {
                Logger.e(e, GraphPagerAdapter.class.getName());
            }
            return view;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry stops the host from drawing into a chart whose view has left the
            // pager.
            DataSlidingTabsView.this.chartViewMap.remove("" + position);
            container.removeView((View) object);
            Logger.d("DataSlidingTabsViewdestroyItem() [position: " + position + "]");
        }
    }
}
