/*
 * Records the HDR settings used for one capture: the HDR mode, the negative and positive exposure
 * values, and whether automatic HDR was on, plus two flags that code in this package can set
 * later. The class is serializable and copyable, so it can travel with a capture and be duplicated
 * before the flags change.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues;

import java.io.Serializable;

public class HdrInfo implements Serializable {

    private final HdrValues hdrValues;
    private final int negativeEv;
    private final int positiveEv;
    private final boolean hdrAutoEnabled;
    /**
     * Both flags start false and have package-private setters, unlike the final fields fixed at
     * construction.
     */
    private boolean fallbackApplied = false;
    private boolean originalCapture = false;

    /**
     * Copies all six fields, including the current state of both mutable flags.
     */
    public HdrInfo(HdrInfo copy) {
        this.hdrValues = copy.hdrValues;
        this.negativeEv = copy.negativeEv;
        this.positiveEv = copy.positiveEv;
        this.hdrAutoEnabled = copy.hdrAutoEnabled;
        this.fallbackApplied = copy.fallbackApplied;
        this.originalCapture = copy.originalCapture;
    }

    public HdrInfo(HdrValues hdrValues, int negativeEv, int positiveEv, boolean isHdrAutoEnabled) {
        this.hdrValues = hdrValues;
        this.negativeEv = negativeEv;
        this.positiveEv = positiveEv;
        this.hdrAutoEnabled = isHdrAutoEnabled;
    }

    public HdrValues getHdrValues() {
        return hdrValues;
    }

    public boolean isHdrAutoEnabled() {
        return hdrAutoEnabled;
    }

    public int getNegativeEv() {
        return negativeEv;
    }

    public int getPositiveEv() {
        return positiveEv;
    }

    public boolean isFallbackApplied() {
        return fallbackApplied;
    }

    public boolean isOriginalCapture() {
        return originalCapture;
    }

    void setFallbackApplied(boolean fallbackApplied) {
        this.fallbackApplied = fallbackApplied;
    }

    void setOriginalCapture(boolean originalCapture) {
        this.originalCapture = originalCapture;
    }

    @Override
    public String toString() {
        // The labels hdrValue, isHdrAutoEnabled and isOriginalCapture differ from the field names.
        return "HdrInfo{" +
                "hdrValue=" + hdrValues +
                ", negativeEv=" + negativeEv +
                ", positiveEv=" + positiveEv +
                ", isHdrAutoEnabled=" + hdrAutoEnabled +
                ", fallbackApplied=" + fallbackApplied +
                ", isOriginalCapture=" + originalCapture + '}';
    }

}
