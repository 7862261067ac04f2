/*
 * Immutable pair of flags, dual camera and low light, with derived checks for bokeh use. equals
 * and hashCode cover both flags. needsBokeh also consults the device profile's lens support.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.util.DeviceUtils;

public class BokehScenario {

    private boolean dualCamera;
    private boolean lowLight;

    public BokehScenario(boolean dualCamera, boolean lowLight) {
        this.dualCamera = dualCamera;
        this.lowLight = lowLight;
    }

    public boolean isDualCamera() {
        return dualCamera;
    }

    public boolean isLowLight() {
        return lowLight;
    }

    public boolean isNotLowLight() {
        return !lowLight;
    }

    /**
     * True only for a dual camera in a scene that is not low light. For example, (true, false)
     * gives true and (true, true) gives false.
     */
    public boolean isBokehOnly() {
        return isDualCamera() && isNotLowLight();
    }

    /**
     * Dual camera is required; then low light or a rear single-camera bokeh turns bokeh on.
     */
    public boolean needsBokeh() {
        return isDualCamera() && (isLowLight() || DeviceUtils.getDeviceProfile().lens.supportsRearSingleCameraBokeh());
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BokehScenario that = (BokehScenario) o;

        if (dualCamera != that.dualCamera) return false;
        return lowLight == that.lowLight;

    }

    /**
     * The hash is 31 times the dual-camera bit plus the low-light bit, so the four combinations
     * hash to 0, 1, 31 and 32 without collisions.
     */
    @Override public int hashCode() {
        int result = (dualCamera ? 1 : 0);
        result = 31 * result + (lowLight ? 1 : 0);
        return result;
    }
}
