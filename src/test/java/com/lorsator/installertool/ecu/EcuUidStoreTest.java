/*
 * Checks how scanning IDs from the ECU shell's settings tab fills the local UID store that InfoDao
 * reads. scanId taps the scan ID button and takes the screen it opens off the queue, so it can be
 * called again; uids pulls the uid column in row order. The test scans, changes ecu's inverter
 * list, scans again, and then compares the display, delete and history records.
 */
package com.lorsator.installertool.ecu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The local UID store (info.db) as the settings tab's "scan ID" fills it, scan after scan. */
public class EcuUidStoreTest extends EcuTestBase {

    /** Taps the settings tab's "scan ID" grid button and waits for the screen it opens. */
    private static void scanId(MainActivityByEcu shell) {
        shell.findViewById(R.id.bottombar_setting).performClick();
        idleFor(100);
        // Tag f3 is the settings fragment, the fourth tab.
        Fragment settings = shell.getSupportFragmentManager().findFragmentByTag("f3");
        RecyclerView grid = settings.getView().findViewById(R.id.buttonRecyclerView);
        // A RecyclerView creates its item views only during layout, so the grid is measured and
        // laid out at 1080 by 2000 px before its children are searched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        String text = settings.getString(R.string.setting_scan_id);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.contentText);
            // The labels are compared by content because getText returns a CharSequence, which
            // need not be a String.
            if (label != null && text.contentEquals(label.getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        waitFor(() -> shadowOf(shell).peekNextStartedActivity() != null);
        // Taking the started screen off the queue makes the next scanId wait for a new screen
        // instead of finding this one.
        shadowOf(shell).getNextStartedActivity();
    }

    private static List<Object> uids(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            out.add(row.get("uid"));
        }
        return out;
    }

    @Test
    public void aNewScanSetsAsideTheUidsTheEcuNoLongerHas() throws Exception {
        MainActivityByEcu shell = openEcuShell();
        // Records are keyed by the current device id, so the scan waits until the shell has
        // learned that id.
        waitFor(() -> ecu.ecuId.equals(BaseApplication.getCurrentDeviceId()));
        scanId(shell);
        InfoDao store = new InfoDao(shell);
        assertEquals(List.of("704000012345", "806000067890"), uids(store.queryRecords(ecu.ecuId, "display")));

        ecu.inverters.remove("806000067890");
        ecu.addInverter("704000099999");
        scanId(shell);
        assertEquals(List.of("704000012345", "704000099999"), uids(store.queryRecords(ecu.ecuId, "display")));
        // The UID the ECU dropped moves to delete, while the history list, queried with a null
        // first argument, keeps every UID seen, in the order asserted.
        assertEquals(List.of("806000067890"), uids(store.queryRecords(ecu.ecuId, "delete")));
        assertEquals(List.of("704000012345", "704000099999", "806000067890"),
                uids(store.queryRecords(null, "history" + ecu.ecuId)));
    }
}
