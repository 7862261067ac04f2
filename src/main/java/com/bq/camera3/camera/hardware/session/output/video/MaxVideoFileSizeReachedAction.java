/*
 * Data-free action marking that the maximum video file size was reached.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class MaxVideoFileSizeReachedAction implements Action {

    @Override
    public String toString() {
        return "MaxVideoFileSizeReachedAction{}";
    }
}
