package com.lorsator.installertool.workbench;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.QrFrame;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.webbridge.JsBridge;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * An installer logged in on the workbench tab (WorkFragment's page), the page's bridge, the screens it opens by
 * action, and a back camera whose preview frames the tests fill with QR codes made by zxing core.
 */
abstract class WorkbenchTestBase extends AppTestBase {
    static final String ACTION_SCAN = "com.lorsator.installertool.action.SCAN";
    static final String ACTION_SCAN_DC_LIST = "com.lorsator.installertool.action.SCAN_DC_LIST";
    static final String ACTION_VIEW_LAYOUT = "com.lorsator.installertool.action.VIEW_LAYOUT";

    MainActivity main;
    /** The request the page made last (kept to hand the screen's result back). */
    private Intent request;

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing; with no camera info the scanner has nothing to open
        // and startPreview waits in vain.
        ShadowCamera.addCameraInfo(0, info);
        // the beep after each scan (zxing's BeepManager plays its raw sound): a short sound for any source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Logs the installer in and opens the workbench tab; returns the bridge object the page calls. */
    JsBridge openWorkbench(String userName) {
        main = loginAs(userName, "pw1234");
        main.findViewById(R.id.item_tab_data).performClick();
        // The tab's WebView does not exist right after the click, so this waits for it instead of
        // reading it at once.
        waitFor(() -> main.findViewById(R.id.work_wv) != null);
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.work_wv));
        assertEquals("file:///android_asset/dist/phone.html#/workbench", web.getLastLoadedUrl());
        // The bridge is looked up by the name the page uses; a different registered name gives
        // null here.
        return (JsBridge) web.getJavascriptInterface("installertool");
    }

    /** Starts the screen the page asked for, resolved by its manifest action as the system would. */
    <T extends Activity> T startRequested(Class<T> expected) {
        // Consumes the intent the page started; it is kept so that returnToPage can hand the
        // result back for this same request.
        request = shadowOf(main).getNextStartedActivity();
        // Resolving the implicit intent checks that the manifest's intent filter for the action
        // leads to the expected screen.
        ResolveInfo target = main.getPackageManager().resolveActivity(request, 0);
        assertEquals(expected.getName(), target.activityInfo.name);
        // The copy keeps the page's action and extras and makes the intent explicit, as the system
        // would deliver it.
        return Robolectric.buildActivity(expected, new Intent(request).setClassName(main, target.activityInfo.name))
                .setup().get();
    }

    /** Hands the finished screen's result to the workbench, as the system would; returns the page call it made. */
    String returnToPage(Activity screen) {
        // Call this only after startRequested and after the screen has set its result.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // If handling the result evaluates no script, this still returns the page's earlier call.
        return shadowOf((android.webkit.WebView) main.findViewById(R.id.work_wv)).getLastEvaluatedJavascript();
    }

    // ---------------------------------------------------------------------------------------------------------
    // The camera: Robolectric's Camera hands preview frames to the callback zxing-android-embedded sets

    /**
     * Makes the preview's TextureView surface available (as the system does once the view is on screen) and waits
     * until the scanner has asked the camera for a frame.
     */
    static Camera startPreview(DecoratedBarcodeView view) {
        // A one-element array, because the lambda cannot assign a local.
        Camera[] camera = new Camera[1];
        waitFor(() -> {
            TextureView t = textureOf(view.getBarcodeView());
            // Acts only once the view is laid out (width > 0) and only once, while no texture is
            // set, so later polls do not fire the listener again.
            if (t != null && t.getWidth() > 0 && t.getSurfaceTexture() == null) {
                t.setSurfaceTexture(new SurfaceTexture(0));
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(t.getSurfaceTexture(), t.getWidth(), t.getHeight());
            }
            camera[0] = camera(view);
            // Waits for a preview callback as well as previewing, because show() can only deliver
            // a frame once the scanner has set one.
            return camera[0] != null && shadowOf(camera[0]).isPreviewing() && previewCallback(camera[0]) != null;
        });
        return camera[0];
    }

    /**
     * Returns null until the barcode view has added its TextureView.
     */
    private static TextureView textureOf(ViewGroup preview) {
        for (int i = 0; i < preview.getChildCount(); i++) {
            View child = preview.getChildAt(i);
            if (child instanceof TextureView) {
                return (TextureView) child;
            }
        }
        return null;
    }

    static void show(Camera camera, String text) {
        QrFrame.show(camera, text);
    }

    /**
     * Returns null until the scanner has made its CameraInstance.
     */
    private static Camera camera(DecoratedBarcodeView view) {
        CameraInstance instance = view.getBarcodeView().getCameraInstance();
        if (instance == null) {
            return null;
        }
        try {
            // getCameraManager is not public, so it is called by reflection; a renamed method
            // fails the test with AssertionError.
            Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
            manager.setAccessible(true);
            return ((CameraManager) manager.invoke(instance)).getCamera();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the shadow's private field; it is null until the scanner asks for a frame.
     */
    private static Object previewCallback(Camera camera) {
        try {
            Field f = ShadowCamera.class.getDeclaredField("previewCallback");
            f.setAccessible(true);
            return f.get(shadowOf(camera));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
