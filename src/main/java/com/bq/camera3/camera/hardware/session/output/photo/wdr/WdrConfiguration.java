/*
 * Holds the four integer levels handed to the native WDR call, with a default where each level is
 * 10.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

public class WdrConfiguration {

    /**
     * The fields are public and mutable; WdrProcessor reads them when processing starts and passes
     * them to applyWdr in this order.
     */
    public int sigmaLevel;
    public int shadowContrastLevel;
    public int highlightContrastLevel;
    public int gainLevel;

    public WdrConfiguration(int sigmaLevel, int shadowContrastLevel, int highlightContrastLevel, int gainLevel) {
        this.sigmaLevel = sigmaLevel;
        this.shadowContrastLevel = shadowContrastLevel;
        this.highlightContrastLevel = highlightContrastLevel;
        this.gainLevel = gainLevel;
    }

    public static WdrConfiguration createDefault() {
        return new WdrConfiguration(10, 10, 10, 10);
    }

    @Override
    public String toString() {
        return "WdrConfiguration{" +
                "sigmaLevel=" + sigmaLevel +
                ", shadowContrastLevel=" + shadowContrastLevel +
                ", hightlightContrastLevel=" + highlightContrastLevel +
                ", gainLevel=" + gainLevel +
                '}';
    }
}
