// Stand-in for the library ZXingLite 1.1.9 (com.king.zxing, not served by the registry): only the members this app calls.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.info.CameraFacing;
import com.king.zxing.camera.info.CameraInfo;
import com.king.zxing.log.Logger;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scans codes with the back camera (android.hardware.Camera) into a SurfaceView. Preview frames are
 * decoded with zxing core on a worker thread; each text found is handed to the
 * {@link OnCaptureCallback} on the main thread. After a result decoding waits for
 * {@link #restartPreviewAndDecode()}, or restarts by itself when both continuous scan and
 * auto-restart are on. The torch view is shown when the light sensor reads at most tooDarkLux,
 * hidden again at brightEnoughLux or more, and toggles the flashlight when tapped.
 */
public class CaptureHelper implements SurfaceHolder.Callback, SensorEventListener {

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final View torchView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private SensorManager sensorManager;

    private OnCaptureCallback onCaptureCallback;
    private CameraInfo cameraInfo;
    private int previewWidth;
    private int previewHeight;
    private boolean previewing;
    private boolean decoding;
    private boolean decodeEnabled = true;
    private boolean torchOn;
    private float lastDistance;

    private boolean continuousScan;
    private boolean fullScreenScan;
    private boolean vibrate;
    private boolean autoRestartPreviewAndDecode = true;
    private boolean supportAutoZoom = true;
    private boolean supportZoom = true;
    private float tooDarkLux = 45f;
    private float brightEnoughLux = 100f;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.torchView = ivTorch;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    /** Decode the whole preview frame instead of the part under the viewfinder's frame. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper autoRestartPreviewAndDecode(boolean autoRestartPreviewAndDecode) {
        this.autoRestartPreviewAndDecode = autoRestartPreviewAndDecode;
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        this.brightEnoughLux = lux;
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        this.tooDarkLux = lux;
        return this;
    }

    /** Kept for the callers; this stand-in does not zoom in by itself. */
    public CaptureHelper supportAutoZoom(boolean supportAutoZoom) {
        this.supportAutoZoom = supportAutoZoom;
        return this;
    }

    /** Pinch zoom through {@link #onTouchEvent(MotionEvent)}. */
    public CaptureHelper supportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
        return this;
    }

    public void onCreate() {
        decodeThread = new HandlerThread("CaptureHelper");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (torchView != null) {
            torchView.setOnClickListener(v -> setTorch(!torchOn));
        }
    }

    public void onResume() {
        decodeEnabled = true;
        openCamera();
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            startPreview(holder);
        }
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null && torchView != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        surfaceView.getHolder().removeCallback(this);
        if (cameraInfo != null) {
            Camera camera = cameraInfo.getCamera();
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            cameraInfo = null;
        }
        previewing = false;
        torchOn = false;
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /** Pinch zoom when supportZoom is on; returns whether the event was used. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!supportZoom || cameraInfo == null || event.getPointerCount() < 2) {
            lastDistance = 0;
            return false;
        }
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0
                && Math.abs(distance - lastDistance) > 10) {
            Camera camera = cameraInfo.getCamera();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int zoom = parameters.getZoom() + (distance > lastDistance ? 1 : -1);
                if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
                    parameters.setZoom(zoom);
                    camera.setParameters(parameters);
                }
            }
            lastDistance = distance;
        } else if (lastDistance <= 0) {
            lastDistance = distance;
        }
        return true;
    }

    /** Lets the next decoded frame through to the callback again. */
    public void restartPreviewAndDecode() {
        decodeEnabled = true;
        Surface surface = surfaceView.getHolder().getSurface();
        if (!previewing && surface != null && surface.isValid()) {
            startPreview(surfaceView.getHolder());
        }
    }

    private void openCamera() {
        if (cameraInfo != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            int id = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            if (count > 0 && info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                Camera.getCameraInfo(id, info);
            }
            Camera camera = Camera.open(id);
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraInfo = new CameraInfo(id, camera, front ? CameraFacing.FRONT : CameraFacing.BACK, info.orientation);
            int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
            camera.setDisplayOrientation(front ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = parameters.getPreviewSize();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    int area = size.width * size.height;
                    if (area <= 1920 * 1080 && area > best.width * best.height) {
                        best = size;
                    }
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            camera.setPreviewCallback(this::onPreviewFrame);
            Logger.debug("Opened " + cameraInfo + ", preview " + previewWidth + "x" + previewHeight);
        } catch (RuntimeException e) {
            Logger.warnWithCause("Could not open the camera", e);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (cameraInfo == null || previewing) {
            return;
        }
        try {
            cameraInfo.getCamera().setPreviewDisplay(holder);
            cameraInfo.getCamera().startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Logger.warnWithCause("Could not start the preview", e);
        }
    }

    private void setTorch(boolean on) {
        if (cameraInfo == null) {
            return;
        }
        Camera.Parameters parameters = cameraInfo.getCamera().getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            cameraInfo.getCamera().setParameters(parameters);
            torchOn = on;
            torchView.setSelected(on);
        }
    }

    /** Runs on the main thread (the camera was opened there); the decode itself runs on the worker. */
    private void onPreviewFrame(byte[] data, Camera camera) {
        if (!decodeEnabled || decoding || decodeHandler == null || data == null) {
            return;
        }
        decoding = true;
        int width = previewWidth;
        int height = previewHeight;
        decodeHandler.post(() -> {
            String text = decode(data, width, height);
            mainHandler.post(() -> onDecoded(text));
        });
    }

    private void onDecoded(String text) {
        decoding = false;
        if (text == null || !decodeEnabled || cameraInfo == null) {
            return;
        }
        decodeEnabled = false;
        // This stub only vibrates; the library routes this through its BeepManager, which can also
        // play a beep sound.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        if (onCaptureCallback != null) {
            onCaptureCallback.onResultCallback(text);
        }
        if (continuousScan && autoRestartPreviewAndDecode) {
            restartPreviewAndDecode();
        }
    }

    /**
     * Decodes the luminance (Y) plane of an NV21 frame: the centred square under the viewfinder's
     * frame, or the whole frame with full-screen scan. Tried as is and turned by 90 degrees, since a
     * portrait screen shows the landscape camera image turned.
     */
    private String decode(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        int size = (int) (Math.min(width, height) * ViewfinderView.FRAME_RATIO);
        int w = fullScreenScan ? width : size;
        int h = fullScreenScan ? height : size;
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false));
        if (text == null) {
            byte[] turned = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[x * h + (h - 1 - y)] = data[(top + y) * width + left + x];
                }
            }
            text = decode(new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false));
        }
        return text;
    }

    private String decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraInfo != null && previewing) {
            cameraInfo.getCamera().stopPreview();
        }
        previewing = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if (lux <= tooDarkLux) {
            torchView.setVisibility(View.VISIBLE);
        } else if (lux >= brightEnoughLux && !torchOn) {
            torchView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
