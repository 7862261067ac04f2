/*
 * Bundles the capture type, a timestamp, three flags and a HardwareKey trigger source in final
 * fields, with a toString listing all six.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;

public class TakePhotoParams {
    public final long generationTimestamp;
    public final CaptureType captureType;
    public final boolean flashWillBeFired;
    public final HardwareKey triggerSource;
    public final boolean isFirstCapture;
    public final boolean isLowBattery;

    /**
     * Argument order differs from field order: captureType comes before generationTimestamp, and
     * the three booleans follow as flashWillBeFired, isFirstCapture, isLowBattery, so swapping any
     * of them still compiles.
     */
    public TakePhotoParams(
            CaptureType captureType,
            long generationTimestamp,
            boolean flashWillBeFired,
            boolean isFirstCapture,
            boolean isLowBattery,
            HardwareKey triggerSource) {
        this.generationTimestamp = generationTimestamp;
        this.captureType = captureType;
        this.flashWillBeFired = flashWillBeFired;
        this.triggerSource = triggerSource;
        this.isFirstCapture = isFirstCapture;
        this.isLowBattery = isLowBattery;
    }

    /**
     * Lists the fields in declaration order, which differs from the constructor's argument order.
     */
    @Override
    public String toString() {
        return "TakePhotoParams{" +
                "generationTimestamp=" + generationTimestamp +
                ", captureType=" + captureType +
                ", flashWillBeFired=" + flashWillBeFired +
                ", triggerSource=" + triggerSource +
                ", isFirstCapture=" + isFirstCapture +
                ", isLowBattery=" + isLowBattery +
                '}';
    }
}
