/*
 * Holds a single mutable int quality, and defaults() returns a new instance with the value 4.
 */
package com.bq.camera3.camera.hardware.session.output.photo.capture;

public class CaptureQuality {

    public static CaptureQuality defaults() {
        return new CaptureQuality(4);
    }

    public int quality;

    public CaptureQuality(int quality) {
        this.quality = quality;
    }

}
