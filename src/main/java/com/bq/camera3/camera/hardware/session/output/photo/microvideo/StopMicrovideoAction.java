/*
 * Payload-free action the encoder dispatches on the UI once its frame stream completes.
 */
package com.bq.camera3.camera.hardware.session.output.photo.microvideo;

import com.bq.camera3.flux.Action;

public class StopMicrovideoAction implements Action {
    @Override
    public String toString() {
        return "StopMicrovideoAction{}";
    }
}
