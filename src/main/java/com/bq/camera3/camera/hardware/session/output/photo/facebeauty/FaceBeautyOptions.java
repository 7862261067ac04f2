/*
 * Holds a serializable snapshot of the three face beauty setting values together with an on/off
 * flag; the setting values are fixed at construction while the flag can change afterwards.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.EyeEnlargementValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.FaceSlenderValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.SkinWhiteningValues;

import java.io.Serializable;

public class FaceBeautyOptions implements Serializable {

    private final SkinWhiteningValues skinWhiteningValues;
    private final FaceSlenderValues faceSlenderValues;
    private final EyeEnlargementValues eyeEnlargementValues;
    /**
     * Starts false with the three-value constructor, so a caller must call setEnabled(true) to
     * mark the effect active.
     */
    private boolean enabled = false;

    /**
     * Copies each field reference, including the current enabled flag, so the copy's flag can then
     * change without touching the original; the setting value objects themselves are shared.
     */
    public FaceBeautyOptions(FaceBeautyOptions copy) {
        this.skinWhiteningValues = copy.skinWhiteningValues;
        this.faceSlenderValues = copy.faceSlenderValues;
        this.eyeEnlargementValues = copy.eyeEnlargementValues;
        this.enabled = copy.enabled;
    }

    public FaceBeautyOptions(SkinWhiteningValues skinWhiteningValues, FaceSlenderValues faceSlenderValues, EyeEnlargementValues eyeEnlargementValues) {
        this.skinWhiteningValues = skinWhiteningValues;
        this.faceSlenderValues = faceSlenderValues;
        this.eyeEnlargementValues = eyeEnlargementValues;
    }

    public SkinWhiteningValues getSkinWhiteningValues() {
        return skinWhiteningValues;
    }

    public FaceSlenderValues getFaceSlenderValues() {
        return faceSlenderValues;
    }

    public EyeEnlargementValues getEyeEnlargementValues() {
        return eyeEnlargementValues;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
