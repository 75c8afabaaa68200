/*
 * Drives the DC list scanning screen end to end. An installer opens the workbench, and the page
 * requests the scan-list action with an ECU, a DC type rule of prefix 80 and type 03, and channels
 * 1 and 2; the test then starts the resolved screen and feeds QR codes into its camera preview.
 * Each scan waits until the screen reacts with a toast or a changed list, and rows are read from
 * the laid-out RecyclerView. Submitting confirms a dialog, after which the stub cloud's DCs and
 * the result handed back to the page are checked. The helpers use the screen and camera fields, so
 * open must run before scan, rows or submit.
 */
package com.lorsator.installertool.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.ScanDCListActivity;
import com.lorsator.installertool.stub.CloudStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ScanDcListTest extends WorkbenchTestBase {
    private ScanDCListActivity screen;
    private Camera camera;

    private void open(String ecuId) {
        cloud.addInstaller("ivy", "pw1234", null);
        // The dcType value is a JSON string nested inside the request JSON, hence the doubled
        // escaping; request code 2 is the first argument the page later sees in onActivityResult.
        openWorkbench("ivy").startActivityForResult(ACTION_SCAN_DC_LIST, "{\"ecuId\":\"" + ecuId + "\","
                + "\"dcType\":\"{\\\"prefix_rule\\\":\\\"80\\\",\\\"dc_type\\\":\\\"03\\\"}\",\"channel\":\"1,2\"}", 2);
        screen = startRequested(ScanDCListActivity.class);
        camera = startPreview(screen.findViewById(R.id.barcodeView));
    }

    /** Shows the code to the camera and waits until the screen has handled it (a toast or a changed list). */
    private void scan(String code) {
        // Taking both snapshots before showing the code lets the wait end on any reaction to this
        // scan, including a toast whose text repeats an earlier one.
        int toasts = ShadowToast.shownToastCount();
        List<String> before = rows();
        show(camera, code);
        waitFor(() -> ShadowToast.shownToastCount() > toasts || !rows().equals(before));
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recyclerView);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        // RecyclerView creates child views only after a measure and layout pass, so without these
        // calls getChildCount would be zero; rows that do not fit in 320 by 400 pixels are not
        // bound and would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.devId)).getText().toString());
        }
        return rows;
    }

    private void submit() {
        screen.findViewById(R.id.nextButton).performClick();
        // The next button only opens a confirmation dialog; the registration request starts when
        // its confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void scannedSerialsAreCheckedListedAndRegisteredUnderTheEcu() {
        cloud.addEcu("216000000001", null);
        cloud.addDc("801000000002", "1", "03", "216000000001");
        open("216000000001");

        scan("801000000001");
        scan("801000000002");
        // channel 1 of the second serial is registered already: only its channel 2 is listed
        assertEquals(List.of("801000000002 - 2", "801000000001 - 2", "801000000001 - 1"), rows());
        // Deleting the third row drops channel 1 of the first serial, so only two new channels are
        // registered below.
        list().getChildAt(2).findViewById(R.id.deleteImage).performClick();
        assertEquals(List.of("801000000002 - 2", "801000000001 - 2"), rows());

        submit();
        waitFor(screen::isFinishing);
        List<String> registered = new ArrayList<>();
        for (CloudStub.Dc d : cloud.dcs.values()) {
            registered.add(d.devId + "/" + d.channel + "/" + d.type + "/" + d.ecuId);
        }
        // The DC added in setup comes first, followed by the two registered ones in the order the
        // list showed them, each under the requested type 03 and ECU.
        assertEquals(List.of("801000000002/1/03/216000000001", "801000000002/2/03/216000000001",
                "801000000001/2/03/216000000001"), registered);
        // the screen returns no result extra: the page still gets a valid call
        assertEquals("javascript:onActivityResult('2','-1',null)", returnToPage(screen));
    }

    @Test
    public void codesOfAnotherLengthOrPrefixAndFullyRegisteredSerialsAreNotListed() {
        cloud.addEcu("216000000001", null);
        cloud.addDc("801000000002", "1", "03", "216000000001");
        cloud.addDc("801000000002", "2", "03", "216000000001");
        open("216000000001");

        // This ten-digit code fails even though its prefix 80 matches, because the other codes are
        // twelve digits; the next code has the right length but the prefix 90.
        scan("8010000001");
        assertEquals("This code does not belong to this device type", ShadowToast.getTextOfLatestToast());
        scan("901000000001");
        assertEquals("This code does not belong to this device type", ShadowToast.getTextOfLatestToast());
        // Both channels of this serial are registered already, so nothing is left to add and the
        // list stays empty.
        scan("801000000002");
        assertEquals("Some channels are already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows());
    }

    @Test
    public void aRefusedRegistrationKeepsTheListAndLeavingReturnsCancelled() {
        // No ECU with this id is added to the stub cloud, so scanning still adds rows but the
        // registration on submit is refused.
        open("216000000009");
        scan("801000000001");
        submit();
        waitFor(() -> "Registration failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // One serial with channels 1 and 2 gives two rows, and they survive the refused submit.
        assertEquals(2, rows().size());
        assertTrue(cloud.dcs.isEmpty());

        // Leaving asks for confirmation first; the resulting code 0 is Activity.RESULT_CANCELED.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("javascript:onActivityResult('2','0',null)", returnToPage(screen));
    }
}
