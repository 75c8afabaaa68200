package com.lorsator.installertool.ecu.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureHelper;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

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
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Reports the screen's surface as the system does once it is on screen; returns the camera now previewing. */
    static Camera startPreview(Activity screen, int surfaceViewId) {
        SurfaceView surface = screen.findViewById(surfaceViewId);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1080, 1920);
        Camera camera = camera(screen);
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            throw new AssertionError("the scan screen did not start the camera preview");
        }
        return camera;
    }

    /** One preview frame showing the text as a QR code in the middle of a white picture. */
    static void show(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, w * h, (byte) 255);
        int side = Math.min(w, h) / 2;
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - code.getWidth()) / 2;
            int top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * w + left + x] = 0;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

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
