/*
 * Signals that panorama capture should return to preview; it carries no data.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Action;

public class ResetPanoramaToPreviewAction implements Action {

    @Override
    public String toString() {
        return "ResetPanoramaToPreviewAction{}";
    }
}
