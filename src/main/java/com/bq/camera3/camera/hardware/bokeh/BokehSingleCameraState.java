/*
 * Holds the mutable snapshot of single-camera bokeh preview state that the engine reads and
 * returns. Callers use the copy constructor to derive a new state without changing the previous
 * one.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.media.ImageReader;
import android.util.Size;

public class BokehSingleCameraState {

    public enum PreviewStatus {
        NOT_READY,
        READY,
        ERROR
    }

    /**
     * Every new state begins NOT_READY; the engine moves it to READY or ERROR and back to
     * NOT_READY on a clean finish.
     */
    public PreviewStatus status = PreviewStatus.NOT_READY;
    public ImageReader imageReaderPreview = null;
    public ImageReader imageReaderSnapshot = null;
    public Size previewSize = null;
    public boolean isLowLightScenarioForBokeh;

    public BokehSingleCameraState() {
    }

    /**
     * Shallow copy: the ImageReader and Size references are shared with previousState, so changing
     * or closing one of those objects affects both states.
     */
    public BokehSingleCameraState(BokehSingleCameraState previousState) {
        this.status = previousState.status;
        this.imageReaderPreview = previousState.imageReaderPreview;
        this.imageReaderSnapshot = previousState.imageReaderSnapshot;
        this.previewSize = previousState.previewSize;
        this.isLowLightScenarioForBokeh = previousState.isLowLightScenarioForBokeh;
    }

    @Override
    public String toString() {
        return "BokehSingleCameraState{" +
                "previewStatus=" + this.status +
                ", imageReaderPreview=" + this.imageReaderPreview +
                ", imageReaderSnapshot=" + this.imageReaderSnapshot +
                ", previewSize=" + this.previewSize +
                ", isLowLightScenarioForBokeh=" + this.isLowLightScenarioForBokeh +
                '}';
    }
}
