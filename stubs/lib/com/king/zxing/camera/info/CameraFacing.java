// Stand-in for the library ZXingLite 1.1.9 (com.king.zxing, not served by the registry): the camera facing used by
// the tree's com.king.zxing.camera.info.CameraInfo.
package com.king.zxing.camera.info;

public enum CameraFacing {
    BACK,
    FRONT
}
