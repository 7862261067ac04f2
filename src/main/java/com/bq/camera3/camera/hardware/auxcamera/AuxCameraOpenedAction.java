/*
 * Delivers the newly opened aux camera device to the store. toString prints the device id, so
 * camera must not be null there.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.hardware.camera2.CameraDevice;

import com.bq.camera3.flux.Action;

public class AuxCameraOpenedAction implements Action {
    public final CameraDevice camera;

    public AuxCameraOpenedAction(CameraDevice camera) {
        this.camera = camera;
    }

    @Override
    public String toString() {
        return "AuxCameraOpenedAction{" +
                "camera=" + camera.getId() +
                '}';
    }
}
