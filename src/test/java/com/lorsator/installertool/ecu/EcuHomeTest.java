/*
 * Checks the ECU shell's home tab, the fragment tagged f0, against what ecu reports: the totals on
 * the cards, the power gauge, the correction of the ECU clock, pull-to-refresh, and the fallback
 * when the ECU is gone. Each test first shapes ecu's data, then opens the shell through
 * openEcuShell and polls the views, because the tab loads over the network after it is shown. text
 * reads a TextView by its id, and card joins a card's value and unit with a space.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EcuHomeTest extends EcuTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String card(View home, int cardId) {
        View card = home.findViewById(cardId);
        return text(card, R.id.value) + " " + text(card, R.id.unit);
    }

    private View openHome() throws Exception {
        MainActivityByEcu shell = openEcuShell();
        return shell.getSupportFragmentManager().findFragmentByTag("f0").getView();
    }

    @Test
    public void homeShowsTheEcuTotals() throws Exception {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        ecu.energyByDay.clear();
        // Today gets 12.5 kWh and yesterday 13587.5 kWh, so the lifetime card sums to 13600 kWh,
        // which is shown as 13.60 MWh.
        ecu.energyByDay.put(f.format(day.getTime()), 12.5);
        day.add(Calendar.DAY_OF_MONTH, -1);
        ecu.energyByDay.put(f.format(day.getTime()), 13587.5);
        ecu.inverters.get("704000012345").put("power_1", "100.0");
        ecu.inverters.get("806000067890").put("equipment_status", "0"); // silent: not online

        View home = openHome();
        // Loading counts as done once the status shows the ECU id and the message text is filled.
        waitFor(() -> text(home, R.id.status_text).contains(ecu.ecuId) && !text(home, R.id.message_text).isEmpty());
        assertEquals(ecu.ecuId, BaseApplication.getCurrentDeviceId());
        // One of the two inverters is online, because the other was made silent above.
        assertEquals("1/2", text(home.findViewById(R.id.card_inverters), R.id.value));
        assertEquals("12.5 kWh", card(home, R.id.card_dailyL));
        assertEquals("13.60 MWh", card(home, R.id.card_lifetimeL));
        // The card text is passed as the failure message, so a mismatch with "10 ton" or "10.0
        // ton" shows the actual value.
        assertTrue(card(home, R.id.card_carbon), card(home, R.id.card_carbon).matches("10(\\.0)? ton"));
        // 100 + 200 on the two-channel inverter, 190+200+210+220 on the four-channel one
        assertEquals("1120", ReflectionHelpers.getField(home.findViewById(R.id.waveView), "valueText"));
        // ECU type "1" from the ECU's answer
        assertTrue(text(home, R.id.message_text).contains("s_7f120257"));
    }

    @Test
    public void theEcuClockIsSetOnlyWhenMoreThan300SecondsOff() throws Exception {
        // 200 000 ms is 200 s off, under the 300 s limit, so only time_get should reach the ECU.
        ecu.clockOffsetMillis = 200_000;
        View home = openHome();
        waitFor(() -> ecu.requests.contains("time_get"));
        // One more second of fake time gives a late time_set the chance to appear before the test
        // asserts that none was sent.
        idleFor(1000);
        assertFalse(ecu.requests.contains("time_set"));
        // An hour off (3 600 000 ms) is over the limit; after time_set, ecu's clock ends up within
        // a minute of the phone's.
        ecu.clockOffsetMillis = -3_600_000;
        home = openHome();
        waitFor(() -> ecu.requests.contains("time_set"));
        waitFor(() -> Math.abs(ecu.clockOffsetMillis) < 60_000);
    }

    @Test
    public void pullingRefreshesAndALostEcuShowsTheOfflineState() throws Exception {
        View home = openHome();
        waitFor(() -> text(home, R.id.status_text).contains(ecu.ecuId));
        // A third inverter appears on the ECU, and the refresh must raise the count to 3/3.
        ecu.addInverter("704000099999");
        RefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        waitFor(() -> "3/3".equals(text(home.findViewById(R.id.card_inverters), R.id.value)));

        // With ecu closed, the next refresh fails and the status text switches to the string
        // asserted below.
        ecu.close();
        refresh.autoRefresh();
        waitFor(() -> text(home, R.id.status_text).contains("s_7f1201a3"));
    }

    @Test
    public void anEcuThatDoesNotAnswerAtFirstSendsTheUserToTheConnectionScreen() throws Exception {
        ecu.close();
        MainActivityByEcu shell = openEcuShell();
        waitForStart(shell);
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(LocalConnectionActivityByEcu.class.getName(), next.getComponent().getClassName());
        // The extra toActivity "0" marks that the shell itself sent the user back to the
        // connection screen.
        assertEquals("0", next.getStringExtra("toActivity"));
    }
}
