// Stand-in for the library ZXingLite 1.1.9 (com.king.zxing, not served by the registry): only the members this app calls.
package com.king.zxing;

/**
 * Receives the text of each decoded code from {@link CaptureHelper}, on the main thread.
 */
public interface OnCaptureCallback {

    /**
     * @return true if the result was handled by the callee
     */
    boolean onResultCallback(String result);
}
