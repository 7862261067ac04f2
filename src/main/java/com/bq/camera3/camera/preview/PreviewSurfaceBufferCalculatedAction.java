package com.bq.camera3.camera.preview;

import android.util.Size;

import com.bq.camera3.flux.Action;

/**
 * Carries the buffer size calculated for the preview surface.
 */
public class PreviewSurfaceBufferCalculatedAction implements Action {

    public final Size size;

    public PreviewSurfaceBufferCalculatedAction(Size size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "PreviewSurfaceBufferCalculatedAction{" +
                "size=" + size +
                '}';
    }
}
