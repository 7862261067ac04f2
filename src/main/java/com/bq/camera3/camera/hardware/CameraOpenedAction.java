/*
 * Wraps the camera device delivered when opening succeeds into an action and exposes it unchanged
 * through a final field; the string form includes the device for logging.
 */
package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CameraDevice;

import com.bq.camera3.flux.Action;

/**
 * Posted once the camera device has been opened; carries the opened device.
 */
public class CameraOpenedAction implements Action {

    public final CameraDevice camera;

    public CameraOpenedAction(CameraDevice cameraDevice) {
        this.camera = cameraDevice;
    }

    @Override
    public String toString() {
        return "CameraOpenedAction{" +
                "camera=" + camera +
                '}';
    }
}
