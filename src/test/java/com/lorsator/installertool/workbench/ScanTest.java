/*
 * Checks the plain scan screen. A page request with prefix rules 80 and 81 and channels 1,2 opens
 * it, and each scanned code is answered with a toast. Leaving through the confirmed back dialog
 * returns the ECU, the channels and the accepted codes to the workbench page as a JSON object. The
 * local scan helper waits for a new toast, so every code it shows must make the screen show one.
 */
package com.lorsator.installertool.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.ScanActivity;
import com.lorsator.installertool.webbridge.JsBridge;

import org.junit.Test;

import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends WorkbenchTestBase {

    private static String scan(Camera camera, String code) {
        // The toast count taken before showing the code lets the wait end on the toast this scan
        // causes rather than an earlier one.
        int before = ShadowToast.shownToastCount();
        show(camera, code);
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scannedCodesGoBackToTheWorkbenchPageAsOneEntryPerChannel() {
        cloud.addInstaller("ivy", "pw1234", null);
        JsBridge bridge = openWorkbench("ivy");
        bridge.startActivityForResult(ACTION_SCAN,
                "{\"ecuId\":\"216000000001\",\"dcType\":\"{\\\"prefix_rule\\\":\\\"80,81\\\",\\\"dc_type\\\":\\\"03\\\"}\","
                        + "\"channel\":\"1,2\"}", 1);
        ScanActivity scan = startRequested(ScanActivity.class);
        Camera camera = startPreview(scan.findViewById(R.id.barcodeView));

        assertEquals("Added", scan(camera, "801000000001"));
        // The same code again is refused as a duplicate, and 901000000001 matches neither prefix
        // 80 nor 81.
        assertEquals("This code is already in the list", scan(camera, "801000000001"));
        assertEquals("This code does not belong to this device type", scan(camera, "901000000001"));

        scan.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(scan.isFinishing());
        String call = returnToPage(scan);
        assertTrue(call, call.startsWith("javascript:onActivityResult('1','-1',{"));
        // Cuts the object from the first brace up to, but not including, the closing parenthesis
        // of the call, so "...('1','-1',{"a":"b"})" yields {"a":"b"}; the first brace is the
        // object's own because the earlier arguments contain none.
        Map<String, String> result = new Gson().fromJson(call.substring(call.indexOf('{'), call.length() - 1),
                new TypeToken<Map<String, String>>() { }.getType());
        assertEquals("216000000001", result.get("ecuId"));
        assertEquals("1,2", result.get("channel"));
        // The one accepted serial becomes one entry per requested channel in the form
        // serial/type/channel, and dcList holds that array as a JSON string inside the result.
        assertEquals("[\"801000000001/03/1\",\"801000000001/03/2\"]", result.get("dcList"));
    }
}
