/*
 * Drives adding inverter UIDs through the camera scan screen and the export and history round
 * trip. Before each test, ScanCamera installs a back camera. openScan takes the add sheet's first
 * row to the scan activity, and ScanCamera.startPreview and show then feed it QR frames. scanned
 * counts the rows of the scan list, and shown reads the UIDs from the ID screen's adapter. The ID
 * screen is kept as an ActivityController so that reshow can pause and resume it, and the tests
 * check its reloaded list after each resume.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdHistoryActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdScanActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.idManagement.IdManagementAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Inverter IDs added with the camera, deleted (exported) and restored from the history. */
public class IdScanAndHistoryTest extends EcuShellTestBase {

    /**
     * The camera info must exist before the scan screen resumes, so it is added before every test
     * rather than inside one.
     */
    @Before
    public void backCamera() {
        ScanCamera.install();
    }

    private ActivityController<IdManagementActivityByEcu> openIds() throws Exception {
        ActivityController<IdManagementActivityByEcu> ids =
                openFromSettings(R.string.inverter_id_management, IdManagementActivityByEcu.class);
        // The ID screen starts with two UIDs from the ecu, and the later counts of 3 and 0 are
        // measured from this.
        waitFor(() -> shown(ids.get()).size() == 2);
        return ids;
    }

    private static List<String> shown(IdManagementActivityByEcu ids) {
        RecyclerView list = ids.findViewById(R.id.recycle_uids);
        List<String> uids = new ArrayList<>();
        if (list.getAdapter() != null) {
            // The UIDs are copied into a new list, and an empty list is returned while no adapter
            // exists, so callers can always call size and contains.
            uids.addAll(((IdManagementAdapter) list.getAdapter()).getUidList());
        }
        return uids;
    }

    /** The add sheet's camera row, then the scan screen it starts, with its preview running. */
    private static IdScanActivityByEcu openScan(IdManagementActivityByEcu ids) {
        ids.findViewById(R.id.button_addIds).performClick();
        ListView items = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 0 of the add sheet is the camera choice, and follow returns the activity that this
        // click started.
        items.performItemClick(null, 0, 0);
        return follow(ids, IdScanActivityByEcu.class).get();
    }

    private static int scanned(IdScanActivityByEcu scan) {
        ListAdapter adapter = ((ListView) scan.findViewById(R.id.list_detail)).getAdapter();
        // A list with no adapter yet counts as zero scanned codes.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static void reshow(ActivityController<?> screen) {
        // Pausing and resuming the ID screen replays the user coming back to it, which is when it
        // shows what the scan or history screen saved.
        screen.pause().resume();
    }

    @Test
    public void scannedUidsAreKeptAndAnExportedUidComesBackFromTheHistory() throws Exception {
        ActivityController<IdManagementActivityByEcu> controller = openIds();
        IdManagementActivityByEcu ids = controller.get();

        IdScanActivityByEcu scan = openScan(ids);
        Camera camera = ScanCamera.startPreview(scan, R.id.surfaceView);
        ScanCamera.show(camera, "806000022222");
        waitFor(() -> scanned(scan) == 1);
        // The idle time separates the two scans, so the second frame is handled as a scan of its
        // own.
        idleFor(1500);
        ScanCamera.show(camera, "806000033333");
        waitFor(() -> scanned(scan) == 2);
        ListView results = scan.findViewById(R.id.list_detail);
        // Row 0 holds the newest scan, so deleting it removes 806000033333 and keeps 806000022222.
        View newest = results.getAdapter().getView(0, null, results);
        newest.findViewById(R.id.deletebutton_ib).performClick();
        assertEquals(1, scanned(scan));
        scan.findViewById(R.id.cancel_btn).performClick();
        // Cancel finishes the scan screen, yet the remaining code is still kept: after the reshow
        // the list holds three UIDs, the two originals plus 806000022222.
        assertTrue(scan.isFinishing());

        reshow(controller);
        waitFor(() -> shown(ids).size() == 3);
        assertTrue(shown(ids).contains("806000022222"));
        assertFalse(shown(ids).contains("806000033333"));

        ids.findViewById(R.id.button_export).performClick();
        clickDialogButton(ShadowDialog.getLatestDialog(), ids.getString(2131886923));
        // Export empties the list on screen as soon as the confirm is clicked, with no wait
        // needed.
        assertEquals(0, shown(ids).size());

        ids.findViewById(R.id.button_history).performClick();
        IdHistoryActivityByEcu history = follow(ids, IdHistoryActivityByEcu.class).get();
        ListView rows = history.findViewById(R.id.list);
        // -1 means the UID was not found; the loop builds each row view from the adapter and ticks
        // the checkbox whose text is the exported UID.
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if ("806000022222".contentEquals(((CheckBox) row.findViewById(R.id.checkbox)).getText())) {
                position = i;
                ((CheckBox) row.findViewById(R.id.checkbox)).performClick();
            }
        }
        assertTrue(position >= 0);
        // The cancel button of the history screen saves the ticked UIDs and reports add_success.
        history.findViewById(R.id.cancel_btn).performClick();
        assertEquals(history.getString(R.string.add_success), toast());

        reshow(controller);
        waitFor(() -> shown(ids).size() == 3);
        // After the second reshow, the restored UID is back among three entries.
        assertTrue(shown(ids).contains("806000022222"));
    }

    @Test
    public void aBadOrRepeatedScanIsRefusedAndAnEmptyHistoryPickSavesNothing() throws Exception {
        IdManagementActivityByEcu ids = openIds().get();
        IdScanActivityByEcu scan = openScan(ids);
        Camera camera = ScanCamera.startPreview(scan, R.id.surfaceView);

        ScanCamera.show(camera, "206000044444");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(scan.getString(R.string.format_not_correct_tip)));
        clickDialogButton(ShadowDialog.getLatestDialog(), scan.getString(R.string.tip_good));
        idleFor(1000);
        // The ecu's list already holds 704000012345, as SettingTabTest also expects, so this scan
        // raises the already-exists tip.
        ScanCamera.show(camera, "704000012345");
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(scan.getString(R.string.tip_already_exist)));
        // Neither refused code reaches the scan list.
        assertEquals(0, scanned(scan));

        // finish() closes the scan screen directly, without going through its cancel button.
        scan.finish();
        ids.findViewById(R.id.button_history).performClick();
        IdHistoryActivityByEcu history = follow(ids, IdHistoryActivityByEcu.class).get();
        // With nothing ticked, cancel saves nothing and shows success_scan_null_tip instead of
        // add_success.
        history.findViewById(R.id.cancel_btn).performClick();
        assertEquals(history.getString(R.string.success_scan_null_tip), toast());
    }
}
