/*
 * Drives the inverter ID screen under Robolectric. openIds opens the screen from the settings tab
 * and waits until its list holds the two UIDs the ecu starts with. addByHand goes through the add
 * sheet's second row and then the serial-number dialog. Each test then confirms the list so that
 * it is sent to the ecu. The first test checks that a UID starting 806 reaches ecu.inverters as a
 * third entry. The second checks that a UID starting 206 is refused with a dialog, and that
 * closing the ecu before the confirm makes the send end in a failure toast.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Inverter ID management: read from the ECU, add by hand, send back with backup and verify. */
public class IdManagementTest extends EcuShellTestBase {

    private IdManagementActivityByEcu openIds() throws Exception {
        IdManagementActivityByEcu ids = openFromSettings(R.string.inverter_id_management, IdManagementActivityByEcu.class).get();
        // The list fills only after the ecu has answered, so the helper polls the row count
        // instead of checking it once.
        waitFor(() -> count(ids) == 2);
        return ids;
    }

    private static int count(IdManagementActivityByEcu ids) {
        RecyclerView list = ids.findViewById(R.id.recycle_uids);
        // Before an adapter is set, the count reads as zero instead of failing on null.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void addByHand(IdManagementActivityByEcu ids, String uid) {
        ids.findViewById(R.id.button_addIds).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // find walks the whole view tree of the sheet for its first ListView instead of looking
        // one up by id.
        ListView items = find(sheet.getWindow().getDecorView());
        // Position 1 is the sheet's second row, the hand-entry choice; IdScanAndHistoryTest uses
        // position 0 to reach the camera scan.
        items.performItemClick(null, 1, 1);
        // The input dialog is read only after the click, because it is then the latest dialog in
        // place of the sheet.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_sn)).setText(uid);
        input.findViewById(R.id.btn_sure).performClick();
    }

    /**
     * A depth-first search that checks the view itself before its children and returns the first
     * ListView it meets, or null if the tree has none.
     */
    private static ListView find(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void aUidAddedByHandIsWrittenToTheEcu() throws Exception {
        IdManagementActivityByEcu ids = openIds();
        addByHand(ids, "806000011111");
        waitFor(() -> count(ids) == 3);
        ids.findViewById(R.id.button_confirmIds).performClick();
        // The confirm dialog's button is picked by its text, which is read from the activity's
        // resources.
        clickDialogButton(ShadowDialog.getLatestDialog(), ids.getString(2131886923));
        waitFor(() -> ids.getString(2131887207).equals(toast()));
        assertTrue(ecu.inverters.containsKey("806000011111"));
        // With the new UID present, a size of 3 shows that the send neither dropped nor doubled
        // any entry.
        assertEquals(3, ecu.inverters.size());
    }

    @Test
    public void aBadUidIsRefusedAndAnUnreachableEcuFailsTheBackup() throws Exception {
        IdManagementActivityByEcu ids = openIds();
        addByHand(ids, "206000011111");
        // The refusal appears as a dialog, and the row count stays at the starting two.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(ids.getString(2131887293)));
        assertEquals(2, count(ids));
        ids.findViewById(R.id.button_confirmIds).performClick();
        // The ecu is closed after the confirm click but before the dialog's button is pressed, so
        // the send itself fails and the test waits for the failure toast.
        ecu.close();
        clickDialogButton(ShadowDialog.getLatestDialog(), ids.getString(2131886923));
        waitFor(() -> ids.getString(2131886509).equals(toast()));
    }
}
