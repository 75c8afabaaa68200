/*
 * Drives the storage shell's data tab and the full-screen curve against a stub device whose
 * per-day history each test seeds, then checks the totals, chart scripts and request commands that
 * come out. knownHistory fills today and yesterday as 6 by 24 arrays keyed by yyyyMMdd. The tests
 * then navigate by clicks and poll with waitFor until the screen or the stub's request log
 * matches. A chart's data is read through the script the activity last evaluated in its WebView.
 * Requests are checked by their "C" command and date fields, most often on the newest one logged.
 */
package com.lorsator.installertool.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.apStorage.Login.LoginActivityByStorage;
import com.lorsator.installertool.apStorage.DataFragment.LineChartFullActivityByStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DataByStorageTest extends StorageTestBase {
    /**
     * Key format of device.history, and of the "date" request field the tests compare: eight
     * digits, year then month then day.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Before
    public void knownHistory() {
        // Clears history first so each test starts from only the two days below; any other day the
        // screens ask for has no entries here.
        device.history.clear();
        // Six rows of 24 values per day; the bar chart later shows the row sums in order, so today
        // gives row 2 = 2.0 + 1.5 = 3.5 and row 4 = 0.5.
        double[][] today = new double[6][24];
        today[2][10] = 2.0;
        today[2][11] = 1.5;
        today[4][11] = 0.5;
        // Yesterday has only row 2 = 4.0, so stepping back one day shows 4kWh and the two days
        // together make 7.5.
        double[][] yesterday = new double[6][24];
        yesterday[2][12] = 4.0;
        device.history.put(LocalDate.now().format(DAY), today);
        device.history.put(LocalDate.now().minusDays(1).format(DAY), yesterday);
    }

    /**
     * Reads the setting_value text nested inside the view with the given id, such as "3.5kWh"; if
     * either lookup finds nothing the cast or call fails with a NullPointerException.
     */
    private static String unit(View root, int id) {
        return ((TextView) root.findViewById(id).findViewById(R.id.setting_value)).getText().toString();
    }

    /**
     * Clicks the parent of the tab label with that title, the view that holds the label, not the
     * text itself.
     */
    private static void clickTab(View tabLayout, String title) {
        ((View) find(tabLayout, TextView.class, title).getParent()).performClick();
    }

    /** The page of the chart finished loading: what Java handed it last. */
    private static String chartScript(WebView chart) {
        // Robolectric loads no page, so the client's finish callback is fired by hand with the
        // last loaded URL; this needs the activity to have set a WebViewClient, and whatever that
        // callback evaluates becomes the returned script.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, shadowOf(chart).getLastLoadedUrl());
        return shadowOf(chart).getLastEvaluatedJavascript();
    }

    /**
     * Enters offline mode and opens the data tab without waiting for any load, so callers poll for
     * the values they need.
     */
    private MainActivityByStorage toDataTab() {
        MainActivityByStorage main = enterOffline();
        main.findViewById(R.id.nav_data).performClick();
        return main;
    }

    /**
     * Polls until the named unit shows value, idling 100 ms before each read so queued work can
     * run.
     */
    private void waitForUnit(MainActivityByStorage main, int id, String value) {
        waitFor(() -> {
            idleFor(100);
            return value.equals(unit(main.getWindow().getDecorView(), id));
        });
    }

    @Test
    public void energyTotalsFollowTheDayStepsAndThePeriods() {
        MainActivityByStorage main = toDataTab();
        // Today's produced total is row 2 of today, 2.0 + 1.5.
        waitForUnit(main, R.id.click_produced, "3.5kWh");
        assertEquals("0.5kWh", unit(main.getWindow().getDecorView(), R.id.click_feedin));
        // The six bars are today's row sums in order; rows 2 and 4 carry 3.5 and 0.5.
        String bars = chartScript(main.findViewById(R.id.apChartView));
        assertTrue(bars, bars.contains("[0.0,0.0,3.5,0.0,0.5,0.0]"));

        // Steps the day back to yesterday, whose only produced value is 4.0.
        main.findViewById(R.id.last_time).performClick();
        waitForUnit(main, R.id.click_produced, "4kWh");
        assertEquals(LocalDate.now().minusDays(1).toString(),
                ((TextView) main.findViewById(R.id.current_date_text)).getText().toString());

        // With the week tab selected, next_time leaves a period that covers both seeded days: 3.5
        // + 4.0 = 7.5.
        clickTab(main.findViewById(R.id.type_tab_layout), main.getString(R.string.week));
        main.findViewById(R.id.next_time).performClick();
        waitForUnit(main, R.id.click_produced, "7.5kWh");
        // The week total comes from a dailyEnergy request, checked on the newest logged request.
        assertEquals("dailyEnergy", device.requests.get(device.requests.size() - 1).getString("C"));

        clickTab(main.findViewById(R.id.type_tab_layout), main.getString(R.string.year));
        // The year tab is only checked through its request: command yearlyEnergy with start set to
        // the current year.
        waitFor(() -> "yearlyEnergy".equals(device.requests.get(device.requests.size() - 1).getString("C")));
        assertEquals(String.valueOf(LocalDate.now().getYear()), device.requests.get(device.requests.size() - 1).getString("start"));

        // the date picker: one day back on the day wheel, then submit
        clickTab(main.findViewById(R.id.type_tab_layout), main.getString(R.string.custom));
        main.findViewById(R.id.start_time_select).performClick();
        // Index 2 is the third visible WheelView found depth-first in the dialog.
        WheelView day = wheels(dialogRoot())[2];
        day.setCurrentItem(day.getCurrentItem() - 1);
        find(dialogRoot(), TextView.class, main.getString(R.string.okInfo)).performClick();
        // The custom period's request carries the picked day as yyyyMMdd in its date field.
        waitFor(() -> LocalDate.now().minusDays(1).format(DAY).equals(
                device.requests.get(device.requests.size() - 1).getString("date")));
    }

    /**
     * Returns the visible WheelViews in depth-first tree order, so the indexes callers use depend
     * on the dialog's layout order.
     */
    private static WheelView[] wheels(View root) {
        java.util.List<WheelView> list = new java.util.ArrayList<>();
        collect(root, list);
        return list.toArray(new WheelView[0]);
    }

    private static void collect(View v, java.util.List<WheelView> list) {
        // A matching WheelView is taken without searching inside it; a hidden one is skipped,
        // while a hidden ViewGroup's children are still searched.
        if (v instanceof WheelView && v.getVisibility() == View.VISIBLE) {
            list.add((WheelView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    @Test
    public void thePickerSwitchesToTheDayCurvesAndToSelfConsumption() {
        MainActivityByStorage main = toDataTab();
        // Waits for the first day totals so the picker is only used after the initial load.
        waitForUnit(main, R.id.click_produced, "3.5kWh");
        main.findViewById(R.id.choose_button_storage).performClick();
        // Entry 1 of the first wheel selects the day curves, drawn in the chart view and fetched
        // with powerCurve.
        wheels(dialogRoot())[0].setCurrentItem(1);
        find(dialogRoot(), TextView.class, main.getString(R.string.intel_alarm_method_title)).performClick();
        waitFor(() -> {
            idleFor(100);
            // the reply is drawn once it has arrived
            return main.findViewById(R.id.chart).getVisibility() == View.VISIBLE
                    && "powerCurve".equals(device.requests.get(device.requests.size() - 1).getString("C"))
                    && chartScript(main.findViewById(R.id.chart)).contains("2000");
        });

        main.findViewById(R.id.choose_button_storage).performClick();
        // Entry 2 selects the self-consumption view, drawn in aaChartView.
        wheels(dialogRoot())[0].setCurrentItem(2);
        find(dialogRoot(), TextView.class, main.getString(R.string.intel_alarm_method_title)).performClick();
        waitFor(() -> {
            idleFor(100);
            if (main.findViewById(R.id.aaChartView).getVisibility() != View.VISIBLE) {
                return false;
            }
            // (produced - feed-in) / produced = 3 / 3.5
            String pie = chartScript(main.findViewById(R.id.aaChartView));
            // Accepts the script if it carries either the produced total 3.5 or the share rounded
            // to one decimal, 85.7.
            return pie.contains("3.5") || pie.contains("85.7");
        });

        // the year tab sums the whole year: this month (4 produced, 1 fed in) and another month (4, 3)
        LocalDate today = LocalDate.now();
        // In January the previous month lies in last year, so the next month is used instead;
        // either way both days stay in the year the yearly request asks for.
        LocalDate otherMonth = today.getMonthValue() == 1 ? today.plusMonths(1) : today.minusMonths(1);
        // Replaces the seeded history so the year totals are exactly these two days: 4 + 4 = 8
        // produced, 1 + 3 = 4 fed in.
        device.history.clear();
        double[][] thisDay = new double[6][24];
        thisDay[2][10] = 4.0;
        thisDay[4][10] = 1.0;
        double[][] otherDay = new double[6][24];
        otherDay[2][10] = 4.0;
        otherDay[4][10] = 3.0;
        device.history.put(today.format(DAY), thisDay);
        device.history.put(otherMonth.format(DAY), otherDay);
        clickTab(main.findViewById(R.id.tabLayout), main.getString(R.string.system_summary_year));
        waitFor(() -> {
            idleFor(100);
            // (8 - 4) / 8; one month alone would give 75
            return chartScript(main.findViewById(R.id.aaChartView)).contains("50.0");
        });
        assertEquals("yearlyEnergy", device.requests.get(device.requests.size() - 1).getString("C"));
        assertEquals(String.valueOf(today.getYear()), device.requests.get(device.requests.size() - 1).getString("start"));
    }

    @Test
    public void leavingTheShellWhileTheHistoryTabsLoadDoesNotCrash() {
        // Builds the shell by hand so the test holds the ActivityController used below to destroy
        // it.
        LoginActivityByStorage login = launchStorageLogin();
        login.findViewById(R.id.login_offline).performClick();
        waitForStart(login);
        ActivityController<MainActivityByStorage> shell = follow(login, MainActivityByStorage.class);
        MainActivityByStorage main = shell.get();
        // the device answers only once the user has opened each history tab and left the storage shell
        synchronized (device) {
            main.findViewById(R.id.nav_data).performClick();
            idleFor(100);
            // Opens picker entries 1 and 2 in turn, the day curves and the self-consumption view,
            // while the replies are still held back.
            for (int tab = 1; tab <= 2; tab++) {
                main.findViewById(R.id.choose_button_storage).performClick();
                wheels(dialogRoot())[0].setCurrentItem(tab);
                find(dialogRoot(), TextView.class, main.getString(R.string.intel_alarm_method_title)).performClick();
                idleFor(100);
            }
            // The shell is torn down before the lock is released.
            shell.pause().stop().destroy();
        }
        // the replies reach the main thread after the shell has gone
        long until = System.currentTimeMillis() + 1000;
        // Waits a full second of wall-clock time so the held-back replies arrive after the shell
        // is gone; the test passes if nothing throws meanwhile.
        waitFor(() -> System.currentTimeMillis() > until);
        // Each of the four commands must have been logged at least once, which shows the loads
        // began before the shell went away.
        for (String command : new String[]{"lastData", "hourlyEnergy", "powerCurve", "dailyEnergy"}) {
            assertTrue(command, device.requests.stream().anyMatch(q -> command.equals(q.getString("C"))));
        }
    }

    @Test
    public void theFullScreenCurveShowsTheDayItIsGiven() {
        // Goes through offline entry, then finishes the shell; the full-screen activity is started
        // on its own below.
        enterOffline().finish();
        // The extra uses dots, yyyy.MM.dd, while the request below must carry the same day as
        // yyyyMMdd.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), LineChartFullActivityByStorage.class.getName())
                .putExtra("datetime", date);
        LineChartFullActivityByStorage full = Robolectric.buildActivity(LineChartFullActivityByStorage.class, intent).setup().get();
        waitFor(() -> "powerCurve".equals(device.requests.get(device.requests.size() - 1).getString("C")));
        assertEquals(LocalDate.now().format(DAY), device.requests.get(device.requests.size() - 1).getString("date"));
        String curve = chartScript(full.findViewById(R.id.chartView));
        assertTrue(curve, curve.contains("2000") && curve.contains("1500"));
        // The date label shows the extra exactly as it was passed.
        assertEquals(date, ((TextView) full.findViewById(R.id.textViewDate)).getText().toString());
    }
}
