/*
 * Holds the two settings that decide whether the aux camera may run, and allowAuxCamera combines
 * them; two instances with equal flags are interchangeable.
 */
package com.bq.camera3.camera.hardware.auxcamera;

/**
 * The settings the aux camera depends on: it is allowed only in auto photo mode with the rear
 * camera. Compared by value, so unchanged conditions are dropped by distinctUntilChanged.
 */
public class AuxCameraConditions {

    public final boolean photoAutoMode;
    public final boolean frontCamera;

    public AuxCameraConditions(boolean photoAutoMode, boolean frontCamera) {
        this.photoAutoMode = photoAutoMode;
        this.frontCamera = frontCamera;
    }

    /**
     * Example: auto photo mode with the front camera gives true && !true, which is false, so the
     * aux camera is not allowed.
     */
    public boolean allowAuxCamera() {
        return photoAutoMode && !frontCamera;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuxCameraConditions)) return false;
        AuxCameraConditions that = (AuxCameraConditions) o;
        return photoAutoMode == that.photoAutoMode && frontCamera == that.frontCamera;
    }

    @Override
    public int hashCode() {
        // Gives a different value for each of the four flag combinations: (false,false)=0,
        // (false,true)=1, (true,false)=31 and (true,true)=32, which matches equals comparing both
        // flags.
        return 31 * (photoAutoMode ? 1 : 0) + (frontCamera ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AuxCameraConditions{" +
                "photoAutoMode=" + photoAutoMode +
                ", frontCamera=" + frontCamera +
                '}';
    }
}
