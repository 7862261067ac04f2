/*
 * Zoom limits and the step size, plus the centered sensor crop rectangle for a given zoom factor.
 */
package com.bq.camera3.camera.preview.zoom;

import android.graphics.Rect;

import com.bq.camera3.camera.hardware.CameraCapabilities;

public class ZoomUtil {

    private static final double ZOOM_WINDOW = 2.0;

    public static final float MIN_ZOOM = 1;
    public static final float MAX_ZOOM = 8;
    public static final float DEFAULT_ZOOM = MIN_ZOOM;
    public static final float ZOOM_STEP = 0.1f;

    public static final float PORTRAIT_INIT_ZOOM = 1.5f;

    public static Rect getZoomRect(CameraCapabilities capabilities, float zoom) {
        if (capabilities != null) {
            Rect sensor = capabilities.getActiveArraySize();
            return computeZoomRect(zoom, sensor);
        }
        // Null capabilities give a null rect instead of throwing.
        return null;
    }

    /**
     * The crop stays centered and each half-extent is size/(2*zoom), so the rect spans size/zoom.
     * For example, width 4000 at zoom 2 gives center 2000 and half-width 1000, so left 1000 and
     * right 3000.
     */
    public static Rect computeZoomRect(float zoom, Rect sensor) {
        int centerWidth = sensor.width() / 2;
        int centerHeight = sensor.height() / 2;

        int middleWidth = (int) (sensor.width() / (ZOOM_WINDOW * zoom));
        int middleHeight = (int) (sensor.height() / (ZOOM_WINDOW * zoom));

        return new Rect(centerWidth - middleWidth,
                centerHeight - middleHeight,
                centerWidth + middleWidth,
                centerHeight + middleHeight);
    }
}
