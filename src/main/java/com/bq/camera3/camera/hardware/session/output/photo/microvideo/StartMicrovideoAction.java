/*
 * Payload-free action whose only behaviour is returning a fixed toString text.
 */
package com.bq.camera3.camera.hardware.session.output.photo.microvideo;

import com.bq.camera3.flux.Action;

public class StartMicrovideoAction implements Action {
    @Override
    public String toString() {
        return "StartMicrovideoAction{}";
    }
}
