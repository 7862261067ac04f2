/*
 * Flux action carrying the point at which to run 3A. The AF/AE lock plugin sends it with the
 * stored AF touch point when AF is already locked.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import android.graphics.PointF;

import com.bq.camera3.flux.Action;

/**
 * Start AF and Metering sequence.
 */
public class ProcessClickOnPreviewFor3aAction implements Action {

    public final PointF touchPoint;

    public ProcessClickOnPreviewFor3aAction(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    @Override
    public String toString() {
        return "ProcessClickOnPreviewFor3aAction{" +
                "touchPoint=" + touchPoint +
                '}';
    }
}
