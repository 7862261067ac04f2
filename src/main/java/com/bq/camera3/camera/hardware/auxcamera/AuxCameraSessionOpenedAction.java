/*
 * Delivers a configured aux capture session. The store saves it, marks the session READY, then
 * asks for the repeating request to start.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.hardware.camera2.CameraCaptureSession;

import com.bq.camera3.flux.Action;

public class AuxCameraSessionOpenedAction implements Action {
    public final CameraCaptureSession session;

    AuxCameraSessionOpenedAction(CameraCaptureSession session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "AuxCameraSessionOpenedAction{" +
                "session: " + session +
                '}';
    }
}
