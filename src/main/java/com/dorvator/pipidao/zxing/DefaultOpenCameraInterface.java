/*
 * Opens the first back-facing camera through the legacy Camera API.
 */
package com.dorvator.pipidao.zxing;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }

}
