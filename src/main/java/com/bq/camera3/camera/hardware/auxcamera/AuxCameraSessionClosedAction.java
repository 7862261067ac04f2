/*
 * Carries no data; signals that the aux capture session was stopped.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Action;

public class AuxCameraSessionClosedAction implements Action {
    AuxCameraSessionClosedAction() {
    }

    @Override
    public String toString() {
        return "AuxCameraSessionClosedAction{}";
    }
}
