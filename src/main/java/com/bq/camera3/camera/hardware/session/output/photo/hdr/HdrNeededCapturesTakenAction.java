package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.bq.camera3.flux.Action;

/**
 * Indica que ya se han tomado todas las capturas que se necesitan para el HDR.
 */
public class HdrNeededCapturesTakenAction implements Action {

    /**
     * A marker action with no fields, so every instance prints the same.
     */
    @Override public String toString() {
        return "HdrNeededCapturesTakenAction{}";
    }

}
