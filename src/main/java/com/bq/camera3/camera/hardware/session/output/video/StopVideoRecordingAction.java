/*
 * Data-free action requesting that video recording stop; toString returns a fixed label.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class StopVideoRecordingAction implements Action {

    @Override
    public String toString() {
        return "StopVideoRecordingAction{}";
    }
}
