/*
 * Checks the end-user panel tab of MainActivity against a CloudStub that holds the customer, the
 * ECU and its DC readings. cells walks the ComponentView for TextViews with id text, which gives
 * one value per panel cell in view order, and wheels collects the WheelViews of a picker dialog.
 * Readings are timed with at, in the Asia/Shanghai zone the test uses for days. The main test
 * steps through the seek bar, the play button, the settings dialog and the date picker, checking
 * the cells and the total line after each step. The first two tests remove the account or the ECU
 * and expect the no_data toast.
 */
package com.lorsator.installertool.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.stub.CloudStub;
import com.lorsator.installertool.view.ComponentView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class ComponentViewTest extends EndUserTestBase {
    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");

    private static long at(LocalDate day, int hour) {
        // Turns an hour of the day into epoch milliseconds in Shanghai time; for example at(day,
        // 10) is 10:00 local, which is 02:00 UTC because the zone is UTC+8.
        return day.atTime(hour, 0).atZone(SHANGHAI).toInstant().toEpochMilli();
    }

    /** The value texts of the panel cells, in the view's order. */
    private static List<String> cells(MainActivity main) {
        ComponentView view = main.findViewById(R.id.component_views);
        List<String> list = new ArrayList<>();
        // While the view is absent the list is empty, so waits on its size keep polling instead of
        // failing.
        if (view != null) {
            collect(view, list);
        }
        return list;
    }

    private static void collect(View v, List<String> out) {
        // A matching TextView is taken as a whole cell value, and any other group is searched
        // depth-first.
        if (v.getId() == R.id.text && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void wheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aCustomerGoneFromTheServerLeavesThePanelTabWithTheNoDataMessage() {
        addCustomer();
        MainActivity main = openCustomer();
        // The account is removed only after the customer screen has opened, so only the tab's own
        // request finds it missing.
        cloud.accounts.remove("sam");
        // Resetting the toasts first means the wait sees only a toast raised by this click.
        ShadowToast.reset();
        main.findViewById(R.id.item_tab_device).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCustomerWithoutEcuGetsThePanelTabWithTheNoDataMessage() {
        addCustomer();
        // This time the ECU is removed before the screen opens.
        cloud.ecus.remove(ECU);
        MainActivity main = openCustomer();
        ShadowToast.reset();
        main.findViewById(R.id.item_tab_device).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePanelViewShowsEachPanelsPowerAndEnergyAndFollowsTheSettingsDateSeekBarAndPlay() {
        addCustomer();
        LocalDate today = LocalDate.now(SHANGHAI);
        // a and b are two channels under the same id, each with readings at 10:00 and 11:00 today.
        CloudStub.Dc a = cloud.addDc("801000000001", "1", "1", ECU);
        CloudStub.Dc b = cloud.addDc("801000000001", "2", "1", ECU);
        cloud.addReading(a.id, at(today, 10), 100, 1.5);
        cloud.addReading(b.id, at(today, 10), 150, 2.5);
        cloud.addReading(a.id, at(today, 11), 200, 3.5);
        cloud.addReading(b.id, at(today, 11), 250, 4.5);
        // Only a has the reading from a year back, which is why the date picker step expects "42"
        // and "0".
        cloud.addReading(a.id, at(today.minusYears(1), 9), 42, 0.5);
        MainActivity main = openCustomer();
        main.findViewById(R.id.item_tab_device).performClick();
        // the auto view of the ECU: one cell per DC channel, daily power at the last time point
        waitFor(() -> cells(main).size() == 2 && cells(main).get(0).equals("200"));
        // The last time point is 11:00, so the cells show 200 and 250.
        assertEquals(List.of("200", "250"), cells(main));
        assertEquals("216000000001 " + today + " 11:00", text(main, R.id.component_total));
        SeekBar seek = main.findViewById(R.id.component_seek_bar);
        // Two time points give the seek bar a range of 0 to 1, and progress 0 selects 10:00.
        assertEquals(1, seek.getMax());
        seek.setProgress(0);
        idleFor(100);
        assertEquals(List.of("100", "150"), cells(main));
        assertEquals("216000000001 " + today + " 10:00", text(main, R.id.component_total));
        main.findViewById(R.id.component_play).performClick();
        // The 1100 ms idle lets play advance one step, from 0 to 1.
        idleFor(1100);
        assertEquals(1, seek.getProgress());
        assertEquals(List.of("200", "250"), cells(main));
        // settings dialog: mode 1 (daily energy), OK
        main.findViewById(R.id.component_options).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("216000000001", ((TextView) settings.findViewById(R.id.component_options_ecu)).getText().toString());
        settings.findViewById(R.id.component_options_method_out).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        ((WheelView) modes.findViewById(R.id.picker_wheel)).setCurrentItem(1);
        modes.findViewById(R.id.picker_confirm).performClick();
        settings.findViewById(R.id.component_options_ok).performClick();
        // In daily energy each cell adds up its channel's energies: a gives 1.5 + 3.5 = 5.00 and b
        // gives 2.5 + 4.5 = 7.00, shown with two decimals, and the total line drops the time.
        waitFor(() -> cells(main).equals(List.of("5.00", "7.00")));
        assertEquals("216000000001 " + today, text(main, R.id.component_total));
        // back to daily power, then the date picker: the same day one year earlier
        main.findViewById(R.id.component_options).performClick();
        // The same settings and modes dialog objects are clicked again, so the fragment shows its
        // existing dialogs a second time.
        settings.findViewById(R.id.component_options_method_out).performClick();
        ((WheelView) modes.findViewById(R.id.picker_wheel)).setCurrentItem(0);
        modes.findViewById(R.id.picker_confirm).performClick();
        settings.findViewById(R.id.component_options_ok).performClick();
        waitFor(() -> cells(main).equals(List.of("200", "250")));
        idleFor(1000); // past the click debounce
        main.findViewById(R.id.component_calendar).performClick();
        idleFor(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> w = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), w);
        // Moving the first wheel back one item picks the same day one year earlier.
        w.get(0).setCurrentItem(w.get(0).getCurrentItem() - 1);
        picker.findViewById(2131362875).performClick(); // the confirm text of the picker layout, as the fragment names it
        // On that day only a has a reading, 42 at 09:00, so b shows 0.
        waitFor(() -> cells(main).equals(List.of("42", "0")));
        // The last request sent to the cloud must carry the earlier date in yyyyMMdd form.
        assertTrue(cloud.requests.get(cloud.requests.size() - 1).contains("date=" + today.minusYears(1).toString().replace("-", "")));
    }
}
