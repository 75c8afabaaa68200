package com.lorsator.installertool.workbench;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.ScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class I8ScratchTest extends WorkbenchTestBase {
    @Test
    public void scratch() {
        ShadowLog.stream = System.out;
        Intent i = new Intent().setClassName("com.lorsator.installertool", ScanActivity.class.getName());
        i.putExtra("ecuId", "1");
        i.putExtra("dcType", "{\"prefix_rule\":\"80\",\"dc_type\":\"03\"}");
        i.putExtra("channel", "1,2");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, i).setup().get();
        DecoratedBarcodeView v = scan.findViewById(R.id.barcodeView);
        for (int k = 0; k < 0; k++) {
            idleFor(200);
            ViewGroup p = v.getBarcodeView();
            System.out.println("I8 children=" + p.getChildCount() + " w=" + p.getWidth() + " inst=" + p.getClass()
                    + " ci=" + v.getBarcodeView().getCameraInstance() + " previewing=" + v.getBarcodeView().isPreviewActive());
            for (int c = 0; c < p.getChildCount(); c++) System.out.println("I8  child " + p.getChildAt(c) + " " + p.getChildAt(c).getWidth());
            try { Thread.sleep(100); } catch (Exception e) {}
        }
        Camera cam = startPreview(v);
        System.out.println("I8 size " + cam.getParameters().getPreviewSize().width + "x" + cam.getParameters().getPreviewSize().height);
        show(cam, "801000000001");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        System.out.println("I8 toast " + ShadowToast.getTextOfLatestToast());
    }
}
