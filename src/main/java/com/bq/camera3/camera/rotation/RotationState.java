package com.bq.camera3.camera.rotation;

/**
 * The device orientation in degrees, one of 0, 90, 180 or 270, clockwise from the natural
 * (portrait) position. Callers read this one value under several names: as the device
 * orientation for JPEG and recorder orientation, and as the rotation the UI counter-rotates its
 * icons by.
 */
public class RotationState {
    public final int orientation;
    public final int deviceOrientation;
    public final int deviceRotation;
    public final int degrees;
    public final int rotation;

    public RotationState() {
        this(0);
    }

    public RotationState(int orientation) {
        this.orientation = orientation;
        this.deviceOrientation = orientation;
        this.deviceRotation = orientation;
        this.degrees = orientation;
        this.rotation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RotationState)) return false;
        return orientation == ((RotationState) o).orientation;
    }

    @Override
    public int hashCode() {
        return orientation;
    }

    @Override
    public String toString() {
        return "RotationState{" +
                "orientation=" + orientation +
                '}';
    }
}
