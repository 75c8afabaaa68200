/*
 * Holds one opened camera together with its id, facing and orientation, each set once by the
 * constructor and read back through getters; toString joins them as "Camera #", the id, " : ", the
 * facing, a comma and the orientation.
 */
package com.king.zxing.camera.info;

import android.hardware.Camera;

/**
 * 相机信息
 */
public final class CameraInfo {

    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public CameraInfo(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }
}
