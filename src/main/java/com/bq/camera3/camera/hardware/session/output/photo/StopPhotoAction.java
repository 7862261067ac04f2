/*
 * Flux action that carries no data; its toString gives only its name.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.flux.Action;

public class StopPhotoAction implements Action {

    @Override
    public String toString() {
        return "StopPhotoAction{}";
    }
}
