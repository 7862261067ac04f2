/*
 * Flux action carrying the new size of the preview container, which toString includes.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import android.util.Size;

import com.bq.camera3.flux.Action;

/**
 * Dispatched when PreviewContainer size has been changed
 */

public class PreviewContainerSizeChangedAction implements Action {
    /**
     * Public and mutable, so it can be reassigned after construction; the constructor does not
     * reject null.
     */
    public Size previewContainerSize;
    public PreviewContainerSizeChangedAction(Size previewContainerSize) {
      this.previewContainerSize = previewContainerSize;
    }

    @Override
    public String toString() {
        return "PreviewContainerSizeChangedAction{" +
                "previewContainerSize=" + previewContainerSize +
                '}';
    }
}
