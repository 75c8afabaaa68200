/*
 * Opens the ECU shell, switches to the second bottom-bar tab and checks the component page. It
 * looks at the header, the RecyclerView grid of inverter cells and placeholder cells, the details
 * dialog, and the alert shown for a silent inverter. Tests shape the ECU's inverter map before
 * opening the page. They call ecu.close() mid-test to check what a refresh shows once the ECU no
 * longer answers. The cell helper forces a layout because the grid binds view holders only for
 * laid-out positions.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.component.InverterDetailDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EcuComponentTest extends EcuTestBase {
    /**
     * Kept in a field so tests can read the app's strings after opening the page.
     */
    private MainActivityByEcu shell;

    private View openComponents() throws Exception {
        shell = openEcuShell();
        ((ViewGroup) shell.findViewById(R.id.main_bottom_bar)).getChildAt(1).performClick();
        idleFor(100);
        return shell.getSupportFragmentManager().findFragmentByTag("f1").getView();
    }

    private static String header(View page) {
        return ((TextView) page.findViewById(R.id.tv_header_text)).getText().toString();
    }

    private static View cell(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1800 size makes the list bind its holders;
        // otherwise findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth first, in child order, it collects the text of every TextView, including subclasses
     * such as buttons.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void theGridShowsEachInverterPaddedToWholeRowsAndItsDetails() throws Exception {
        View page = openComponents();
        // The header starts with the ECU id only once the inverter reply has been shown.
        waitTicking(() -> header(page).startsWith("ECU:" + ecu.ecuId));
        RecyclerView list = page.findViewById(R.id.rl_list);
        // two-panel cells fill rows of four, four-panel cells rows of two: 1 + 3 placeholders, 1 + 1 placeholder
        assertEquals(6, list.getAdapter().getItemCount());
        // Position 0 is the two-panel inverter, positions 1 to 3 fill its row, and position 4 is
        // the four-panel inverter, which is why the later test taps 1 and 4.
        assertEquals("012345", ((TextView) cell(list, 0).findViewById(R.id.panel_2_id)).getText().toString());
        assertEquals("806000067890", ((TextView) cell(list, 4).findViewById(R.id.inverter_id)).getText().toString());

        cell(list, 4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InverterDetailDialog);
        // The joined text is passed as the assert message, so a failure prints the whole dialog.
        String details = String.join("\n", texts(dialog.findViewById(R.id.content_layout)));
        assertTrue(details, details.contains("806000067890"));
        assertTrue(details, details.contains("Power 1: 190.0 W"));
        // the rows' white text stands out from the panel behind them
        TextView row = (TextView) ((ViewGroup) dialog.findViewById(R.id.content_layout)).getChildAt(0);
        // The row's grandparent carries the panel background as a GradientDrawable; 4.5 is the
        // WCAG contrast minimum for normal text.
        int panel = ((GradientDrawable) ((View) row.getParent().getParent()).getBackground()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(row.getCurrentTextColor(), panel) >= 4.5);
    }

    @Test
    public void aWholeNumberPowerIsShownAsItIs() throws Exception {
        // A whole-number "190" shows as "190" in the cell, while the details dialog in the first
        // test shows "190.0 W".
        ecu.inverters.get("704000012345").put("power_1", "190");
        View page = openComponents();
        waitTicking(() -> header(page).startsWith("ECU:" + ecu.ecuId));
        View cell = cell(page.findViewById(R.id.rl_list), 0);
        assertEquals("190", ((TextView) cell.findViewById(R.id.two_panel_power_1)).getText().toString());
        assertEquals("200", ((TextView) cell.findViewById(R.id.two_panel_power_2)).getText().toString());
    }

    @Test
    public void aSilentInverterShowsOnlyItsUidAndAPlaceholderNothing() throws Exception {
        // Status "0" marks the four-panel inverter as silent.
        ecu.inverters.get("806000067890").put("equipment_status", "0");
        View page = openComponents();
        waitTicking(() -> header(page).startsWith("ECU:"));
        RecyclerView list = page.findViewById(R.id.rl_list);
        Dialog before = ShadowDialog.getLatestDialog();
        cell(list, 1).performClick();
        // Tapping a placeholder opens nothing: the latest dialog is still the one from before.
        assertEquals(before, ShadowDialog.getLatestDialog());
        cell(list, 4).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // A silent inverter gets a plain AlertDialog titled with its UID instead of the details
        // dialog.
        assertEquals("UID:   806000067890", String.valueOf(org.robolectric.Shadows.shadowOf(alert).getTitle()));
    }

    @Test
    public void anEcuThatIsNoLongerFoundLeavesNoInvertersInTheGrid() throws Exception {
        View page = openComponents();
        waitTicking(() -> header(page).startsWith("ECU:" + ecu.ecuId));
        RecyclerView list = page.findViewById(R.id.rl_list);
        assertEquals(6, list.getAdapter().getItemCount());

        ecu.close();
        // After the ECU is closed, a pulled refresh ends in the not-found toast and empties the
        // grid.
        idleFor(2000); // the first refresh's closing animation
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        waitTicking(() -> shell.getString(R.string.Device_NotFound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anEcuWithoutInvertersIsNewAndAnUnreachableOneIsNotFound() throws Exception {
        // With no inverters, the header shows the new-device text instead of the ECU id.
        ecu.inverters.clear();
        View page = openComponents();
        waitTicking(() -> header(page).contains(shell.getString(R.string.New_Device)));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rl_list)).getAdapter().getItemCount());

        ecu.close();
        idleFor(2000); // the first refresh's closing animation
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        waitTicking(() -> shell.getString(R.string.Device_NotFound).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed refresh the header is exactly the new-device text, with no "ECU:"
        // prefix.
        assertEquals(shell.getString(R.string.New_Device), header(page));
    }
}
