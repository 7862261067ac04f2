package com.bq.camera3.camera.preview;

import android.graphics.SurfaceTexture;

import com.bq.camera3.flux.Action;

/**
 * Carries the texture the camera's preview frames go to, once the preview view is available.
 */
public class PreviewSurfaceReadyAction implements Action {

    public final SurfaceTexture surfaceTexture;

    public PreviewSurfaceReadyAction(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public String toString() {
        return "PreviewSurfaceReadyAction{surfaceTexture=" + surfaceTexture + "}";
    }
}
