package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CameraDevice;

import com.bq.camera3.flux.Action;

/**
 * Posted once the camera device has been opened; carries the opened device.
 */
public class CameraOpenedAction implements Action {

    public final CameraDevice cameraDevice;

    public CameraOpenedAction(CameraDevice cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    @Override
    public String toString() {
        return "CameraOpenedAction{" +
                "cameraDevice=" + cameraDevice +
                '}';
    }
}
