/*
 * Flux action with no payload, used as a signal to stop the panorama.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Action;

public class StopPanoramaAction implements Action {

    @Override
    public String toString() {
        return "StopPanoramaAction{" +
                '}';
    }
}
