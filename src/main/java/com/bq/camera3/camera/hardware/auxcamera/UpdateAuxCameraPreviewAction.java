/*
 * Carries no data; asks the store to start the aux repeating request.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Action;

public class UpdateAuxCameraPreviewAction implements Action {
    @Override
    public String toString() {
        return "UpdateAuxCameraPreviewAction{}";
    }
}
