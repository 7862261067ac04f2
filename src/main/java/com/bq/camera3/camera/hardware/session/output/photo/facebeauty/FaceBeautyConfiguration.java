/*
 * Holds thirteen integer face beauty levels in one mutable object. The constructor takes them in a
 * fixed order, createDefault builds the baseline set, and toString lists every field for logging.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

/**
 * Holds the face beauty tuning levels, in the order the tuning screen gives them. The fields are
 * public and can be changed after construction.
 */
public class FaceBeautyConfiguration {

    public int skinColor;
    public int colordepth;
    public int bright;
    public int wipe;
    public int white;
    public int blurType;
    public int blurRadius;
    public int hsWipeWeight;
    public int beauty;
    public int value;
    public int alpha1;
    public int alpha2;
    public int difference;

    /**
     * Arguments are assigned by position, with no range checks. Callers must pass them in exactly
     * the declared field order, because swapping two ints still compiles without warning.
     */
    public FaceBeautyConfiguration(int skinColor, int colordepth, int bright, int wipe, int white,
                                   int blurType, int blurRadius, int hsWipeWeight, int beauty,
                                   int value, int alpha1, int alpha2, int difference) {
        this.skinColor = skinColor;
        this.colordepth = colordepth;
        this.bright = bright;
        this.wipe = wipe;
        this.white = white;
        this.blurType = blurType;
        this.blurRadius = blurRadius;
        this.hsWipeWeight = hsWipeWeight;
        this.beauty = beauty;
        this.value = value;
        this.alpha1 = alpha1;
        this.alpha2 = alpha2;
        this.difference = difference;
    }

    public static FaceBeautyConfiguration createDefault() {
        // The values the tuning screen gives with every box unchecked: 0, except the eleventh and
        // twelfth at 50.
        return new FaceBeautyConfiguration(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 50, 0);
    }

    @Override
    public String toString() {
        // Prints each field as name=value in declaration order, which is also the constructor's
        // argument order, so a logged line can be matched against a constructor call.
        return "FaceBeautyConfiguration{" +
                "skinColor=" + skinColor +
                ", colordepth=" + colordepth +
                ", bright=" + bright +
                ", wipe=" + wipe +
                ", white=" + white +
                ", blurType=" + blurType +
                ", blurRadius=" + blurRadius +
                ", hsWipeWeight=" + hsWipeWeight +
                ", beauty=" + beauty +
                ", value=" + value +
                ", alpha1=" + alpha1 +
                ", alpha2=" + alpha2 +
                ", difference=" + difference +
                '}';
    }
}
