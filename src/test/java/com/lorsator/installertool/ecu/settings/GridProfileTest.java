/*
 * Robolectric tests for the grid profile screens against the `ecu` fixture's profile code,
 * parameters and per-inverter grid maps. The editor tests pick a profile, edit values in the
 * parameter list and set power factors with a wheel picker that can raise a conflict alert. They
 * then save and check which keys the ECU received. List rows exist only after a measure and layout
 * pass, so row lays the list out before each read and the rows are fetched again after each
 * change. The data browser test pages through the inverters with load-more and applies the ECU
 * profile to them.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileDataActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.gridProfile.GridProfileManagementActivityByEcu;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Grid profile: the profile editor, the per-inverter data browser and the menu that joins them. */
public class GridProfileTest extends EcuShellTestBase {

    /**
     * The profile name appears only once the ECU read has finished, so returning after this wait
     * makes the parameter list ready to use.
     */
    private GridProfileActivityByEcu openProfile(String expectedName) throws Exception {
        GridProfileActivityByEcu grid = openFromSettings(R.string.inverter_grid_profile, GridProfileActivityByEcu.class).get();
        TextView name = grid.findViewById(R.id.gridProfileText);
        waitFor(() -> expectedName.contentEquals(name.getText()));
        return grid;
    }

    /** The list's row at the position, laid out as on screen. */
    private static View row(ListView list, int position) {
        // After the 1080 by 2400 layout, getChildAt counts from the first visible row, hence the
        // subtraction; a row off screen gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String value(ListView params, int position) {
        return ((EditText) row(params, position).findViewById(R.id.value_gpa_setting)).getText().toString();
    }

    private static String pf(ListView params, int position) {
        return ((TextView) row(params, position).findViewById(R.id.pf_gpa_setting)).getText().toString();
    }

    /**
     * Collects every WheelView depth-first into out and returns out, so a caller can index the
     * result directly.
     */
    private static List<WheelView> wheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens the row's power-factor picker and confirms the option at the index. */
    private static void pickPf(GridProfileActivityByEcu grid, ListView params, int position, int option) {
        // Only the picker's first wheel is set; confirming applies the chosen option to that row.
        row(params, position).findViewById(R.id.pf_gpa_setting).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        wheels(picker.getWindow().getDecorView(), new ArrayList<>()).get(0).setCurrentItem(option);
        findText(picker.getWindow().getDecorView(), grid.getString(R.string.apsystems_global_method_confirm)).performClick();
    }

    /** The conflict alert's reset button (the dialog hands its click to the main looper). */
    private static void resetConflict() {
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running 10 ms of main-looper work lets the posted click show the reset value before the
        // next assert reads the row.
        idleFor(10);
    }

    private static void save(GridProfileActivityByEcu grid) {
        grid.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void aPickedProfileWithEditedValuesAndAResetConflictIsWrittenToTheEcu() throws Exception {
        // Profile code "10" shows as "Profile A1 Standard" with three parameters; AA seeds row 0,
        // the voltage upper limit.
        ecu.gridProfileCode = "10";
        ecu.gridParameters.put("AA", "250");
        GridProfileActivityByEcu grid = openProfile("Profile A1 Standard");
        ListView params = grid.findViewById(R.id.gridProfileParaList);
        assertEquals(3, params.getAdapter().getCount());
        assertEquals("250", value(params, 0));
        assertEquals("Voltage upper limit", ((TextView) row(params, 0).findViewById(R.id.tv_name)).getText().toString());

        grid.findViewById(R.id.gridProfileLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Setting the third wheel to item 1 picks "Profile A1 Low Voltage", which has four
        // parameters and is saved as code "11".
        wheels(picker.getWindow().getDecorView(), new ArrayList<>()).get(2).setCurrentItem(1);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Profile A1 Low Voltage", ((TextView) grid.findViewById(R.id.gridProfileText)).getText().toString());
        assertEquals(4, params.getAdapter().getCount());

        EditText upper = row(params, 0).findViewById(R.id.value_gpa_setting);
        // The edit is made on a focused field, as a user's typing would be.
        upper.requestFocus();
        upper.setText("255");
        pickPf(grid, params, 2, 1);
        assertEquals("0.9PF", pf(params, 2));
        // Option 2 on row 3 raises the conflict alert; resetting it leaves the row showing "1".
        pickPf(grid, params, 3, 2);
        resetConflict();
        assertEquals("1", pf(params, 3));

        save(grid);
        clickDialogButton(ShadowDialog.getLatestDialog(), grid.getString(R.string.confirm));
        waitFor(() -> grid.getString(R.string.gridProfileSaveSuccess_gridProfileSetting).equals(toast()));
        // The save writes the new code together with the edited AA value and both power-factor
        // keys.
        assertEquals("11", ecu.gridProfileCode);
        assertEquals("255", ecu.gridParameters.get("AA"));
        assertEquals("1", ecu.gridParameters.get("CJ"));
        assertEquals("31", ecu.gridParameters.get("CH"));
    }

    @Test
    public void aResetConflictSendsTheValueItShows() throws Exception {
        // Code "11" with CH at "20" makes row 3 show "+0.9" before any pick.
        ecu.gridProfileCode = "11";
        ecu.gridParameters.put("CJ", "1");
        ecu.gridParameters.put("CH", "20");
        GridProfileActivityByEcu grid = openProfile("Profile A1 Low Voltage");
        ListView params = grid.findViewById(R.id.gridProfileParaList);
        assertEquals("+0.9", pf(params, 3));
        pickPf(grid, params, 3, 6);
        resetConflict();
        assertEquals("1", pf(params, 3));

        save(grid);
        clickDialogButton(ShadowDialog.getLatestDialog(), grid.getString(R.string.confirm));
        waitFor(() -> grid.getString(R.string.gridProfileSaveSuccess_gridProfileSetting).equals(toast()));
        // CH is saved as "31", not the seeded "20", so the value sent is the one the reset row
        // shows.
        assertEquals("31", ecu.gridParameters.get("CH"));
    }

    @Test
    public void aValueOutOfItsLimitsIsNotSentAndAnUnreachableEcuFailsTheSave() throws Exception {
        ecu.gridProfileCode = "10";
        GridProfileActivityByEcu grid = openProfile("Profile A1 Standard");
        ListView params = grid.findViewById(R.id.gridProfileParaList);
        EditText upper = row(params, 0).findViewById(R.id.value_gpa_setting);
        upper.requestFocus();
        // 300 is outside the upper limit's range, so the save shows the out-of-range notice
        // instead of writing.
        upper.setText("300");
        save(grid);
        assertTrue(dialogText(ShadowDialog.getLatestDialog())
                .contains(grid.getString(R.string.gridProfileSaveOutOfRangeNotification_gridProfileSetting)));
        clickDialogButton(ShadowDialog.getLatestDialog(), grid.getString(R.string.confirm));
        // Only one grid_profile request was made, the read on opening, so confirming the notice
        // sent nothing.
        assertEquals(1, ecu.requests.stream().filter("grid_profile"::equals).count());

        // The row is fetched again because the list may have rebuilt its views since the last
        // read.
        upper = row(params, 0).findViewById(R.id.value_gpa_setting);
        upper.requestFocus();
        upper.setText("260");
        save(grid);
        // The connection is closed between the save and its confirmation, so the write fails and
        // the code stays "10".
        ecu.close();
        clickDialogButton(ShadowDialog.getLatestDialog(), grid.getString(R.string.confirm));
        waitFor(() -> grid.getString(R.string.error_invalid_data).equals(toast()));
        assertEquals("10", ecu.gridProfileCode);
    }

    @Test
    public void aValueTypedFromItsDecimalPointIsCheckedAgainstItsLimits() throws Exception {
        ecu.gridProfileCode = "10";
        GridProfileActivityByEcu grid = openProfile("Profile A1 Standard");
        ListView params = grid.findViewById(R.id.gridProfileParaList);
        EditText upper = row(params, 0).findViewById(R.id.value_gpa_setting);
        upper.requestFocus();
        // ".5" is typed as a user would type it, starting with the point, and must still be
        // checked against the limits.
        upper.setText(".");
        upper.append("5");
        save(grid);
        assertTrue(dialogText(ShadowDialog.getLatestDialog())
                .contains(grid.getString(R.string.gridProfileSaveOutOfRangeNotification_gridProfileSetting)));
    }

    @Test
    public void theDataBrowserPagesThroughTheInvertersAndSetsTheEcuProfileOnThem() throws Exception {
        for (int i = 10; i < 20; i++) {
            // Ids run from 806000010010 to 806000010019, all of them 12 digits.
            ecu.addInverter("8060000100" + i);
        }
        ecu.gridProfileCode = "10";
        ecu.gridParameters.put("AA", "250");
        GridProfileManagementActivityByEcu menu = Robolectric.buildActivity(GridProfileManagementActivityByEcu.class).setup().get();
        menu.findViewById(R.id.rl_grid_profile_activity_ecu).performClick();
        // The first menu row only starts the editor, so only the class in its intent is checked.
        assertEquals(GridProfileActivityByEcu.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.rl_grid_profile_data_activity_ecu).performClick();
        GridProfileDataActivityByEcu data = follow(menu, GridProfileDataActivityByEcu.class).get();
        ListView inverters = data.findViewById(R.id.apsystems_grid_profile_data_listView);
        ListView details = data.findViewById(R.id.apsystems_grid_profile_detail_listView);
        waitFor(() -> inverters.getAdapter().getCount() == 10);
        // No details are listed before a profile has been set on the inverters.
        assertEquals(0, details.getAdapter().getCount());

        SmartRefreshLayout more = data.findViewById(R.id.load_refresh_layout);
        more.autoLoadMore();
        // The first page holds 10 rows and one load-more brings the list to 12. The next load is
        // issued only after the layout is back to state None, once the first load has finished.
        waitTicking(() -> inverters.getAdapter().getCount() == 12);
        waitTicking(() -> more.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        more.autoLoadMore();
        // A further load finds no more rows, shows the last-page toast and leaves the count at 12.
        waitTicking(() -> data.getString(R.string.last_page_use_up).equals(toast()));
        assertEquals(12, inverters.getAdapter().getCount());

        findText(data.findViewById(R.id.action_bar_grid_profile_data_activity_ecu), data.getString(R.string.set)).performClick();
        waitFor(() -> data.getString(R.string.success).equals(toast()));
        // After "set", every inverter's grid map holds the ECU's profile code under "ty" and its
        // AA value.
        for (Map<String, String> grid : ecu.inverterGrid.values()) {
            assertEquals("10", grid.get("ty"));
            assertEquals("250", grid.get("AA"));
        }

        menu.findViewById(R.id.rl_grid_profile_data_activity_ecu).performClick();
        GridProfileDataActivityByEcu reopened = follow(menu, GridProfileDataActivityByEcu.class).get();
        ListView newDetails = reopened.findViewById(R.id.apsystems_grid_profile_detail_listView);
        // A fresh data screen lists AA = 250 as its single detail row, read back from the
        // inverters.
        waitFor(() -> newDetails.getAdapter().getCount() == 1);
        View detail = newDetails.getAdapter().getView(0, null, newDetails);
        assertEquals("AA", ((TextView) detail.findViewById(R.id.grid_profile_data_detail_item_name_tv)).getText().toString());
        assertEquals("250", ((TextView) detail.findViewById(R.id.grid_profile_data_detail_item_value_tv)).getText().toString());
    }
}
