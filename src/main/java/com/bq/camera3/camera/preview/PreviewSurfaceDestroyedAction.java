/*
 * Carries no data; dispatching it makes PreviewStore ask the controller for a surface-destroyed
 * state.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.flux.Action;

public class PreviewSurfaceDestroyedAction implements Action {

    @Override
    public String toString() {
        return "PreviewSurfaceDestroyedAction{}";
    }
}
