/*
 * Payload-free action that CameraControllerImpl.close dispatches after closing the device; the
 * store then sets CLOSED.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Action;

public class CameraClosedAction implements Action {

    @Override
    public String toString() {
        return "CameraClosedAction{}";
    }
}
