/*
 * Mutable holder for the bokeh preview status and the low-light flag. A new instance starts as
 * NOT_READY, and the copy constructor lets the engine build each new state from the old one.
 */
package com.bq.camera3.camera.hardware.bokeh;

public class BokehDualCameraState {
    public enum Status {NOT_READY, READY, ERROR}

    public Status status;
    public boolean lowLight;

    public BokehDualCameraState() {
        this.status = Status.NOT_READY;
    }

    public BokehDualCameraState(BokehDualCameraState old) {
        this.status = old.status;
        this.lowLight = old.lowLight;
    }

    @Override public String toString() {
        return "BokehDualCameraState{" +
                "bokehPreviewStatus=" + status +
                ", isLowLightScenarioForBokeh=" + lowLight +
                '}';
    }
}
