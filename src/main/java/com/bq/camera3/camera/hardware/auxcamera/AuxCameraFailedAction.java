/*
 * Signals that opening or running the aux camera failed. It carries a readable cause for logs and
 * handlers.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Action;

public class AuxCameraFailedAction implements Action {

    public final String cause;

    AuxCameraFailedAction(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "AuxCameraFailedAction{" +
                "cause=" + cause +
                '}';
    }
}
