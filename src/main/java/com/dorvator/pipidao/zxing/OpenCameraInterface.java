package com.dorvator.pipidao.zxing;

import android.hardware.Camera;

/**
 * Source of the scanning Camera. Callers must handle a null result.
 */
public interface OpenCameraInterface {

    /**
     * Opens a {@link android.hardware.Camera} to use for scanning.
     *
     * @return A {@link android.hardware.Camera}, or null if one couldn't be opened
     */
    Camera open();

}
