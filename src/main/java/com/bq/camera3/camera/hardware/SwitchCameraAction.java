/*
 * Request to move to the other camera, carrying the mode and id its parent class takes;
 * CameraStore handles it by closing the device and changing the camera-id setting, after which the
 * new camera is opened.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.camera.performance.actions.camera.ChangeCameraPerformanceStartAction;
import com.bq.camera3.camera.hardware.session.output.CameraMode;

import org.jetbrains.annotations.NotNull;

public class SwitchCameraAction extends ChangeCameraPerformanceStartAction {

    public SwitchCameraAction(@NotNull CameraMode mode, @NotNull String performanceId) {
        super(mode, performanceId);
    }

    @Override
    public String toString() {
        return "SwitchCameraAction{}";
    }
}
