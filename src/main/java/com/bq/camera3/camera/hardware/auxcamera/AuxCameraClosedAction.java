/*
 * Carries no data; signals that the aux camera device has been closed.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Action;

public class AuxCameraClosedAction implements Action {
    @Override
    public String toString() {
        return "AuxCameraClosedAction{}";
    }
}
