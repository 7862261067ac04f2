/*
 * Holds the current preview zoom factor, starting at the minimum; ZoomStore copies it through the
 * copy constructor before each change rather than editing the old state.
 */
package com.bq.camera3.camera.preview.zoom;

public class ZoomState {

    public float currentZoom = ZoomUtil.MIN_ZOOM;

    public ZoomState() {
    }

    public ZoomState(ZoomState zoomState) {
        this.currentZoom = zoomState.currentZoom;
    }

    @Override
    public String toString() {
        return "ZoomState{" +
                "currentZoom=" + currentZoom +
                '}';
    }
}
