/*
 * Holds five values fixed at construction (sensitivity, exposure time, focus distance, width and
 * height), each read through a getter. The class is Serializable, and every field is a primitive
 * that serializes directly. The copy constructor copies each field from another instance and
 * throws NullPointerException if that instance is null.
 */
package com.bq.camera3.camera.hardware.session.output.photo.model;

import java.io.Serializable;

public class ManualModeInfo implements Serializable {

    private final int sensitivity;
    private final long exposureTime;
    private final float focusDistance;
    private final int width;
    private final int height;

    public ManualModeInfo(int sensitivity, long exposureTime, float focusDistance, int width,
            int height) {
        this.sensitivity = sensitivity;
        this.exposureTime = exposureTime;
        this.focusDistance = focusDistance;
        this.width = width;
        this.height = height;
    }

    public ManualModeInfo(ManualModeInfo other) {
        this.sensitivity = other.sensitivity;
        this.exposureTime = other.exposureTime;
        this.focusDistance = other.focusDistance;
        this.width = other.width;
        this.height = other.height;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public long getExposureTime() {
        return exposureTime;
    }

    public float getFocusDistance() {
        return focusDistance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
