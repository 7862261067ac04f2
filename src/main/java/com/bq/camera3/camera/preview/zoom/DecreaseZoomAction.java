/*
 * Flux action asking the zoom store to lower zoom one step.
 */
package com.bq.camera3.camera.preview.zoom;

import com.bq.camera3.flux.Action;

public class DecreaseZoomAction implements Action {
    @Override
    public String toString() {
        return "DecreaseZoomAction{}";
    }
}
