/*
 * Signals that configuring the aux capture session failed, with a readable cause. The store then
 * marks the session ERROR.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Action;

public class AuxCameraSessionFailedAction implements Action {

    public final String cause;

    AuxCameraSessionFailedAction(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "AuxCameraSessionFailedAction{" +
                "cause=" + cause +
                '}';
    }
}
