package com.lorsator.installertool;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

/** Hands Robolectric's previewing camera one NV21 frame showing the text as a QR code made by zxing core. */
public final class QrFrame {

    private QrFrame() {
    }

    /** The code sits in the middle of a white picture, a third of its shorter side wide. */
    public static void show(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes. 640x480 gives 460800
        // bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Chroma 128 means no colour. The luma plane is then made white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, w * h, (byte) 255);
        // For 640x480, the side is 160 px.
        int side = Math.min(w, h) / 3;
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // zxing can return a matrix larger than requested when the code needs more modules, so
            // centring uses the real size.
            int left = (w - code.getWidth()) / 2;
            int top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the luma plane is written: dark modules become black.
                        frame[(top + y) * w + left + x] = 0;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Delivers the frame to the preview callback as if the camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
