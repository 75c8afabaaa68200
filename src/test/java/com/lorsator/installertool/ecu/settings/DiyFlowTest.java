/*
 * Robolectric tests for the DIY ID flow, stepping by hand from one screen to the next. Robolectric
 * records started activities without launching them, so each step takes the recorded intent with
 * next or follow and builds the next screen from it. Results from the inverter-ID scan screen are
 * handed back with receiveResult. The tests check what the `ecu` fixture ends up holding and the
 * rows stored through InfoDao under "from_ecu". ScanCamera.show feeds a code string to a screen's
 * preview, so scans run without user input.
 */
package com.lorsator.installertool.ecu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyCheckInfoActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyIdManagementActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyScanActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyUidScanActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.DiyUserSubmitActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.LegalNoticeActivityByEcu;
import com.lorsator.installertool.ecuModel.setting.DIY.UidSelectAdapter;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The DIY ID flow: the ECU's code scanned, its inverter IDs added by scan and by hand and uploaded, the checks. */
public class DiyFlowTest extends EcuShellTestBase {

    /**
     * Runs before every test, so ScanCamera is installed before any scan screen below is built.
     */
    @Before
    public void backCamera() {
        ScanCamera.install();
    }

    /** Nothing in the app starts the DIY flow: its first screen from its manifest entry. */
    private static DiyScanActivityByEcu startDiyScan() {
        // The intent names the class explicitly, and the resolveActivity check fails the test if
        // the manifest does not declare the screen.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), DiyScanActivityByEcu.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(DiyScanActivityByEcu.class, intent).setup().get();
    }

    /**
     * Reads the id list straight from the adapter, which is cast to UidSelectAdapter.
     */
    private static List<String> uids(DiyIdManagementActivityByEcu ids) {
        return ((UidSelectAdapter) ((RecyclerView) ids.findViewById(R.id.uid_select_list)).getAdapter()).getUidList();
    }

    /**
     * Depth-first walk that matches the guide overlay by its class-name string, not by type, and
     * returns true on the first match.
     */
    private static boolean guideShown(View v) {
        if (v.getClass().getName().equals("com.app.hubert.guide.core.GuideLayout")) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (guideShown(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first ListView found depth-first, or null when the tree has none.
     */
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

    /** The add sheet of the DIY ID screen, its row at the index clicked. */
    private static void addSheet(DiyIdManagementActivityByEcu ids, int row) {
        ids.findViewById(R.id.btn_scan_id).performClick();
        // The item click is sent with a null view and the row index as both position and id; row 0
        // opens the ID scan and row 1 opens manual entry.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, row, row);
    }

    @Test
    public void anEcuScannedGetsItsInverterIdsAddedByScanAndByHandUploadedAndSubmitted() throws Exception {
        // Emptying the inverter map lets the later check show that both IDs came from this flow.
        ecu.inverters.clear();
        DiyScanActivityByEcu diy = startDiyScan();
        // The management button stays disabled until a valid ECU code has been scanned.
        assertFalse(diy.findViewById(R.id.btn_diy_id_management).isEnabled());
        ScanCamera.show(ScanCamera.startPreview(diy, R.id.base_surface_view), ecu.ecuId);
        waitFor(() -> diy.findViewById(R.id.btn_diy_id_management).isEnabled());
        assertEquals(ecu.ecuId, ((TextView) diy.findViewById(R.id.ecu_id_text)).getText().toString());
        diy.findViewById(R.id.btn_diy_id_management).performClick();

        // The recorded intent carries whatever the scan screen put in it, so the management screen
        // starts as the app would start it.
        Intent toIds = next(diy);
        ActivityController<DiyIdManagementActivityByEcu> controller =
                Robolectric.buildActivity(DiyIdManagementActivityByEcu.class, toIds).setup();
        DiyIdManagementActivityByEcu ids = controller.get();
        // Waiting for the guide overlay makes the sheet clicks happen after it has appeared.
        waitFor(() -> guideShown(ids.getWindow().getDecorView()));

        addSheet(ids, 1);
        Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.et_uid_input)).setText("806000011111");
        manual.findViewById(R.id.bt_confirm_input).performClick();
        assertEquals(1, uids(ids).size());

        addSheet(ids, 0);
        // Row 0 of the sheet starts the ID scan screen; its intent is kept, because receiveResult
        // below needs it.
        Intent toScan = shadowOf(ids).getNextStartedActivity();
        DiyUidScanActivityByEcu scan = Robolectric.buildActivity(DiyUidScanActivityByEcu.class, toScan).setup().get();
        ScanCamera.show(ScanCamera.startPreview(scan, R.id.base_surface_view), "704000022222");
        waitFor(() -> ((ListView) scan.findViewById(R.id.uid_List)).getAdapter().getCount() == 1);
        scan.findViewById(R.id.btn_next).performClick();
        // btn_next ends the scan screen with a result, which is then delivered to the management
        // screen along with the result code.
        assertTrue(scan.isFinishing());
        shadowOf(ids).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Pausing and resuming cycles the management screen as a return from the scan screen
        // would.
        controller.pause().resume();
        // 24 is two 12-digit IDs, 806000011111 and 704000022222, so both are checked in the list.
        waitFor(() -> ((UidSelectAdapter) ((RecyclerView) ids.findViewById(R.id.uid_select_list)).getAdapter())
                .getCheckedUids().length() == 24);

        ids.findViewById(R.id.btn_add_id).performClick();
        // After confirming, the IDs are sent to the ECU; the toast, the ECU's inverter map and the
        // two stored records each confirm one part of the upload.
        clickDialogButton(ShadowDialog.getLatestDialog(), ids.getString(R.string.COMM_ok));
        waitFor(() -> ids.getString(R.string.DIY_check_id_passed).equals(toast()));
        assertTrue(ecu.inverters.keySet().containsAll(java.util.Arrays.asList("806000011111", "704000022222")));
        waitFor(() -> new InfoDao(ids).queryRecords(ecu.ecuId, "from_ecu").size() == 2);

        ids.findViewById(R.id.actionbar).findViewById(R.id.actionbar_nextin).performClick();
        // The action bar's next button leads to the submit screen, which should list the ECU ID
        // and both inverter IDs.
        DiyUserSubmitActivityByEcu submit = follow(ids, DiyUserSubmitActivityByEcu.class).get();
        assertEquals(ecu.ecuId, ((TextView) submit.findViewById(R.id.tv_ecu_id)).getText().toString());
        assertEquals(2, ((ListView) submit.findViewById(R.id.list_uids)).getAdapter().getCount());
        submit.findViewById(R.id.bt_submit).performClick();
        assertTrue(submit.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedAndAnUnreachableEcuLeadsToTheWifiSettingsOrTheLogin() throws Exception {
        DiyScanActivityByEcu diy = startDiyScan();
        // "ECU-12" is not accepted as an ECU code: a dialog with the wrong-scan message appears
        // and the button stays disabled.
        ScanCamera.show(ScanCamera.startPreview(diy, R.id.base_surface_view), "ECU-12");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(diy.getString(R.string.diyShowScanWrongMsg)));
        assertFalse(diy.findViewById(R.id.btn_diy_id_management).isEnabled());

        // The ECU is closed before the management screen is built, so its first request fails and
        // shows the connection-error dialog.
        ecu.close();
        Intent toIds = new Intent(diy, DiyIdManagementActivityByEcu.class).putExtra("ecuId", ecu.ecuId);
        DiyIdManagementActivityByEcu ids = Robolectric.buildActivity(DiyIdManagementActivityByEcu.class, toIds).setup().get();
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(ids.getString(R.string.DIY_wrong_eth)));
        // Confirming that dialog brings up the not-connected dialog, whose connect button opens
        // the system Wi-Fi settings.
        clickDialogButton(ShadowDialog.getLatestDialog(), ids.getString(R.string.COMM_ok));
        Dialog connect = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(connect).contains(ids.getString(R.string.GUIDE_ECU_not_connected)));
        findText(connect.getWindow().getDecorView(), ids.getString(R.string.connecte)).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(ids).getAction());

        DiyCheckInfoActivityByEcu check = Robolectric.buildActivity(DiyCheckInfoActivityByEcu.class,
                new Intent(diy, DiyCheckInfoActivityByEcu.class).putExtra("ecuId", ecu.ecuId)).setup().get();
        // peekNextStartedActivity leaves the intent in place, so next can still take it after the
        // wait.
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(check).getAction());
    }

    @Test
    public void theCheckScreenStoresTheEcuIdsAndGoesOnToTheIdManagementAndTheLegalNoticeShowsItsPdf() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyCheckInfoActivityByEcu.class)
                .putExtra("ecuId", ecu.ecuId);
        DiyCheckInfoActivityByEcu check = Robolectric.buildActivity(DiyCheckInfoActivityByEcu.class, intent).setup().get();
        // btn_next is enabled once the read has finished; by then the ECU's IDs are stored in
        // InfoDao under "from_ecu", two for this fixture.
        waitFor(() -> check.findViewById(R.id.btn_next).isEnabled());
        assertEquals(2, new InfoDao(check).queryRecords(ecu.ecuId, "from_ecu").size());
        check.findViewById(R.id.btn_next).performClick();
        Intent toIds = next(check);
        assertEquals(DiyIdManagementActivityByEcu.class.getName(), toIds.getComponent().getClassName());
        assertEquals(ecu.ecuId, toIds.getStringExtra("ecuId"));

        // The notice screen is built with no intent; only the end of the loaded URL is checked, so
        // any viewer host prefix is accepted.
        LegalNoticeActivityByEcu notice = Robolectric.buildActivity(LegalNoticeActivityByEcu.class).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) notice.findViewById(R.id.panda)).getLastLoadedUrl()
                .endsWith("/gview?embedded=true&url=https://www.vendor-portal.example/ema/download/police_flag_downloadfile.pdf"));
    }
}
