package com.lorsator.installertool.ecu.settings;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.lorsator.installertool.QrFrame;
import com.king.zxing.CaptureHelper;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/**
 * The camera of the ZXingLite scan screens: Robolectric's Camera, whose preview the screen's SurfaceView starts once
 * its surface is reported, handed NV21 frames that show a QR code made by zxing core.
 */
final class ScanCamera {

    private ScanCamera() {
    }

    /** A back camera, as the phone has (call before the scan screen resumes). */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0, the only camera Robolectric then reports.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Reports the screen's surface as the system does once it is on screen; returns the camera now previewing. */
    static Camera startPreview(Activity screen, int surfaceViewId) {
        SurfaceView surface = screen.findViewById(surfaceViewId);
        // The preview starts only when the surface reports a size. 1080×1920 stands for a phone
        // screen.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1080, 1920);
        Camera camera = camera(screen);
        // Fails at once with a clear message, instead of leaving a null camera for the frames to
        // hit later.
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            throw new AssertionError("the scan screen did not start the camera preview");
        }
        return camera;
    }

    static void show(Camera camera, String text) {
        QrFrame.show(camera, text);
    }

    /**
     * Reads the screen's CaptureHelper field by its type, then the helper's private "cameraInfo"
     * field. Gives null when either is missing or the camera is not open yet.
     */
    private static Camera camera(Activity screen) {
        try {
            for (Field f : screen.getClass().getDeclaredFields()) {
                if (f.getType() == CaptureHelper.class) {
                    f.setAccessible(true);
                    Object helper = f.get(screen);
                    Field info = CaptureHelper.class.getDeclaredField("cameraInfo");
                    info.setAccessible(true);
                    Object cameraInfo = info.get(helper);
                    return cameraInfo == null ? null
                            : ((com.king.zxing.camera.info.CameraInfo) cameraInfo).getCamera();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
