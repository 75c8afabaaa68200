/*
 * Exercises the view layout editor. open seeds the stub cloud with an installer, an ECU taking
 * type 03 plus any types a test adds to ecuTypes beforehand, a type-03 rule with prefix 80 and
 * channels 1,2, and one DC on channel 1. It then has the page request the editor with a view id,
 * where an empty id means a new view in the add branch, and a grid size. Helpers tap only shown
 * views, type ids key by key, and drive the popup menu, the search dialog and the row filter.
 * Results are checked on the stub cloud's saved views, which cellsOf renders as
 * serial-channel@x,y.
 */
package com.lorsator.installertool.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.ViewLayoutActivity;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ViewLayoutTest extends WorkbenchTestBase {
    private ViewLayoutActivity screen;
    private CloudStub.Account ivy;
    /** The DC types the ECU takes. */
    private final List<String> ecuTypes = new ArrayList<>(List.of("03"));

    private void open(String ecuId, String viewId, String rows, String cols) {
        ivy = cloud.addInstaller("ivy", "pw1234", null);
        CloudStub.Ecu ecu = cloud.addEcu("216000000001", ivy.id);
        ecu.dcTypes.addAll(ecuTypes);
        cloud.addDcType("03", "DS3", "g1", "80", "1,2");
        cloud.addDc("801000000002", "1", "03", "216000000001");
        openWorkbench("ivy").startActivityForResult(ACTION_VIEW_LAYOUT, "{\"viewName\":\"Roof\","
                + "\"viewInfo\":\"{\\\"system_id\\\":\\\"S1\\\",\\\"group_view_id\\\":\\\"" + viewId + "\\\"}\","
                + "\"ecuId\":\"" + ecuId + "\",\"branch\":\"" + (viewId.isEmpty() ? "add" : "edit") + "\","
                + "\"userType\":\"1\",\"userId\":\"" + ivy.id + "\",\"row\":\"" + rows + "\",\"col\":\"" + cols + "\"}", 3);
        screen = startRequested(ViewLayoutActivity.class);
        // the load chain ends with the ECU list, whose reply gives the editor its prefix rules
        waitFor(() -> {
            try {
                // Reads the screen's private prefixRules field by reflection to detect the end of
                // loading; renaming that field makes every test that calls open fail here.
                java.lang.reflect.Field rules = ViewLayoutActivity.class.getDeclaredField("prefixRules");
                rules.setAccessible(true);
                return rules.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private void click(int id) {
        // Each tap first lets 1100 ms of looper time pass, so taps in quick succession are spaced
        // out on the test clock.
        idleFor(1100);
        View v = screen.findViewById(id);
        // Ids not found on the screen are looked up in the newest dialog, so the same helper taps
        // both screen and dialog buttons.
        v = v != null ? v : ShadowDialog.getLatestDialog().findViewById(id);
        // a user can only tap what is shown
        assertTrue(v.isShown());
        v.performClick();
    }

    /** Types the id key by key into the selected cell's field; returns the id field once the screen has handled it. */
    private String type(String id) {
        // the field opens the edit bar; after a refused id the bar is still open
        if (screen.findViewById(R.id.id_field).isShown()) {
            click(R.id.id_field);
        }
        EditText edit = screen.findViewById(R.id.id_edit);
        assertTrue(edit.isShown());
        int toasts = ShadowToast.shownToastCount();
        // Characters are appended one at a time so that the field sees each keystroke as a
        // separate edit, not one replacement of the whole text.
        edit.setText("");
        for (char c : id.toCharArray()) {
            edit.getText().append(c);
        }
        // Typing ends either with a new toast, when the id is refused, or with the edit bar
        // hidden, when the id is taken into the cell.
        waitFor(() -> ShadowToast.shownToastCount() > toasts
                || screen.findViewById(R.id.id_edit_bar).getVisibility() == View.GONE);
        // The id field stays empty after a refused id, which anIdOfAnotherGroup... checks through
        // this return value.
        return ((TextView) screen.findViewById(R.id.id_field)).getText().toString();
    }

    private void manualEntry() {
        click(R.id.btn_add);
        click(R.id.manual_entry);
    }

    private void save() {
        // Submit is tapped twice before the confirmation dialog appears, and its confirm button
        // starts the save.
        click(R.id.submit);
        click(R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** One of the editing menu's entries (the popup the menu button drops down). */
    private void menu(int entry) {
        click(R.id.menu);
        idleFor(1100);
        // The menu is a PopupWindow rather than a dialog, so its entries are found through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
                .performClick();
        waitFor(() -> true);
    }

    private void search(String id) {
        menu(R.id.search);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText(id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> true);
    }

    /** Picks the row filter's entry (0 = all rows). */
    private void filterRow(int position) {
        click(R.id.rowSelectionLayout);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_loc)).setCurrentItem(position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_bth).performClick();
        waitFor(() -> true);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.cell_list);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void place(CloudStub.View view, String devId, String channel, int column, int row) {
        CloudStub.Cell cell = new CloudStub.Cell();
        cell.dcId = cloud.addDc(devId, channel, "03", "216000000001").id;
        // Cells are stored at twice their column and row index, so column 1, row 0 becomes x=2,
        // y=0.
        cell.x = column * 2;
        cell.y = row * 2;
        view.cells.add(cell);
    }

    private List<String> cellsOf(CloudStub.View view) {
        List<String> cells = new ArrayList<>();
        for (CloudStub.Cell c : view.cells) {
            CloudStub.Dc d = cloud.dcs.get(c.dcId);
            // Each cell is rendered from the DC it points to, for example 801000000001-1@0,0.
            cells.add(d.devId + "-" + d.channel + "@" + c.x + "," + c.y);
        }
        return cells;
    }

    @Test
    public void typedIdsArePlacedCellByCellAndTheNewViewIsSaved() {
        open("216000000001", "", "1", "2");
        assertEquals("s_7f12034b", text(R.id.submit));
        manualEntry();
        type("801000000001");
        type("801000000002");
        save();
        waitFor(screen::isFinishing);

        CloudStub.View view = cloud.views.values().iterator().next();
        // Each typed id fills the next cell of the 1 by 2 grid with channel 1: the first at x=0
        // and the second at x=2.
        assertEquals(List.of("801000000001-1@0,0", "801000000002-1@2,0"), cellsOf(view));
        assertEquals("1", view.info.get("max_row_num"));
        assertEquals("2", view.info.get("max_col_num"));
        assertEquals("javascript:onActivityResult('3','-1',null)", returnToPage(screen));
    }

    @Test
    public void aRefusedLoadIsShown() {
        cloud.addInstaller("ivy", "pw1234", null);
        // the page opens the editor for a user the server no longer has
        openWorkbench("ivy").startActivityForResult(ACTION_VIEW_LAYOUT, "{\"viewName\":\"Roof\",\"viewInfo\":\"{}\","
                + "\"ecuId\":\"216000000001\",\"branch\":\"add\",\"userType\":\"1\",\"userId\":\"gone\","
                + "\"row\":\"1\",\"col\":\"1\"}", 3);
        screen = startRequested(ViewLayoutActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.register_backend_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTakenOrNoIdsAreRefusedAndARefusedSaveKeepsTheScreen() {
        // both channels of this serial are registered under another ECU
        cloud.addDc("801000000003", "1", "03", "216000000005");
        cloud.addDc("801000000003", "2", "03", "216000000005");
        open("216000000001", "", "1", "2");
        manualEntry();
        // The 90 prefix matches no type the ECU takes, and 801000000003 has no free channel left;
        // each refusal shows its own toast and leaves the cell empty.
        type("901000000001");
        assertEquals("s_7f120411", ShadowToast.getTextOfLatestToast());
        type("801000000003");
        assertEquals("s_7f120419", ShadowToast.getTextOfLatestToast());
        // No id has been placed yet, so the save is refused with a toast.
        save();
        assertEquals("s_7f12033a", ShadowToast.getTextOfLatestToast());

        manualEntry();
        type("801000000001");
        // the ECU is gone from the server meanwhile: the save is refused
        cloud.ecus.remove("216000000001");
        save();
        waitFor(() -> "s_7f120477".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExistingViewIsReshapedWithTheEditingToolsAndSavedInPlace() {
        // The placed cells reach column 2 and row 2, so the editor shows a 3 by 3 grid of nine
        // cells even though the request asks for 1 by 1.
        CloudStub.View view = new CloudStub.View();
        place(view, "801000000003", "1", 0, 0);
        place(view, "801000000003", "2", 1, 0);
        place(view, "801000000004", "1", 0, 1);
        place(view, "801000000005", "1", 1, 1);
        place(view, "801000000006", "1", 2, 2);
        cloud.views.put(view.id, view);
        open("216000000001", view.id, "1", "1");
        waitFor(() -> list().getAdapter().getItemCount() == 9);
        // The first cell is selected on load and shows its serial and channel.
        assertEquals("801000000003 - 1", text(R.id.id_field));

        // List mode shows the block constraint layout and hides the block drawing; block mode
        // below reverses this.
        click(R.id.list_mode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.block_constraint).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viewLayoutView).getVisibility());
        // Search matches a fragment of the serial, so "0006" selects the cell of 801000000006 at
        // column 2, row 2.
        search("0006");
        assertEquals("801000000006 - 1", text(R.id.id_field));
        menu(R.id.clear_cell);
        search("0005");
        // Clearing column 1 removes 801000000003 channel 2 and 801000000005, and clearing row 1
        // then removes 801000000004; clearing only empties cells, so the grid stays 3 by 3.
        menu(R.id.clear_col);
        search("0004");
        menu(R.id.clear_row);
        // Adding a row and a column grows the grid from 3 by 3 to 4 by 4, giving the 16 cells
        // checked below.
        menu(R.id.add_row);
        menu(R.id.add_col);
        assertEquals(16, list().getAdapter().getItemCount());

        // the last row alone in the list; its last cell takes a typed id
        filterRow(4);
        // With row 4 filtered, only its four cells are listed, so adapter position 3 is its last
        // cell.
        assertEquals(4, list().getAdapter().getItemCount());
        idleFor(1100);
        list().findViewHolderForAdapterPosition(3).itemView.performClick();
        // The row and column labels count from 1, so ":4" means the last cell, stored as x=6, y=6.
        waitFor(() -> text(R.id.col).endsWith(":4") && text(R.id.row).endsWith(":4"));
        manualEntry();
        type("801000000007");
        click(R.id.block_mode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.viewLayoutView).getVisibility());
        save();
        waitFor(screen::isFinishing);

        // Only the untouched 801000000003 channel 1 and the new id remain, and the saved info
        // records the enlarged 4 by 4 grid.
        assertEquals(List.of("801000000003-1@0,0", "801000000007-1@6,6"), cellsOf(view));
        assertEquals("4", view.info.get("max_row_num"));
        assertEquals("4", view.info.get("max_col_num"));
        assertEquals(1, cloud.views.size());
    }

    private long checks() {
        // Counts the existence checks recorded in the stub cloud's request log.
        return cloud.requests.stream().filter(r -> r.contains("checkDcDevIdExist")).count();
    }

    @Test
    public void scannedIdsFillCellsChannelByChannelAndARefusedCheckDoesNotStopTheScanner() {
        boolean[] refuse = {true};
        open("216000000001", "", "1", "3");
        // The route is installed after open, so loading is not affected; while refuse[0] is true
        // every check fails.
        cloud.route("/api/view/registration/dc/checkDcDevIdExist", p -> refuse[0] ? CloudStub.refuse()
                : CloudStub.ok(CloudStub.map("exist", false, "existList", List.of())));
        click(R.id.btn_add);
        click(R.id.camera);
        DecoratedBarcodeView scanner = screen.findViewById(R.id.barcode_scanner);

        show(startPreview(scanner), "801000000007");
        // The refused check leaves the cell empty, and the scanner keeps running for the next
        // code.
        waitFor(() -> checks() == 1);
        assertEquals("", text(R.id.id_field));
        refuse[0] = false;
        // the same serial again: channel 1, then channel 2 in the next cell, then no channel is left
        show(startPreview(scanner), "801000000007");
        waitFor(() -> text(R.id.col).endsWith(":2"));
        show(startPreview(scanner), "801000000007");
        waitFor(() -> text(R.id.col).endsWith(":3"));
        int toasts = ShadowToast.shownToastCount();
        // The fourth scan finds both channels used and shows a toast without another check, so the
        // count stays at three: one refused check and two accepted ones.
        show(startPreview(scanner), "801000000007");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("s_7f120419", ShadowToast.getTextOfLatestToast());
        assertEquals(3, checks());
        save();
        waitFor(screen::isFinishing);

        CloudStub.View view = cloud.views.values().iterator().next();
        // Channel 1 lands in column 0 and channel 2 in column 1, while the third column stays
        // empty.
        assertEquals(List.of("801000000007-1@0,0", "801000000007-2@2,0"), cellsOf(view));
    }

    @Test
    public void anIdOfAnotherGroupAnAbsentIdSearchAndAColumnPastEightyAreRefused() {
        cloud.addDcType("05", "DS5", "g2", "90", null);
        ecuTypes.add("05");
        // Type 05 belongs to group g2 with prefix 90 and no channel list, and the grid starts at
        // 80 columns.
        open("216000000001", "", "1", "80");
        manualEntry();
        type("801000000001");
        // the layout holds group g1 now: a g2 id is refused
        assertEquals("", type("901000000001"));
        assertEquals("s_7f12022b", ShadowToast.getTextOfLatestToast());
        click(R.id.submit);

        // No placed serial contains "0009", so the search is answered with a toast.
        search("0009");
        assertEquals("s_7f1204a0", ShadowToast.getTextOfLatestToast());
        menu(R.id.add_col);
        assertEquals("s_7f1202e4", ShadowToast.getTextOfLatestToast());
        // The refused column leaves the one-row grid at its 80 cells.
        assertEquals(80, list().getAdapter().getItemCount());
    }
}
