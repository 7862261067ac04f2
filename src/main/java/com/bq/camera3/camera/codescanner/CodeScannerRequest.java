/*
 * Holds the inputs of a code scanner request: the formats to scan plus the microvideo, camera
 * mode, camera format and flash values, each set once in the constructor and exposed as a public
 * final field.
 */
package com.bq.camera3.camera.codescanner;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.util.List;

/**
 * Class that holds the inputs of a code scanner request
 */
public class CodeScannerRequest {
    /**
     * The list is stored as given, not copied, so later changes made by the caller through it are
     * visible here; only the reference is final.
     */
    public final List<String> scanFormats;
    public final PhotoSettingsValues.MicrovideoValues microvideoValues;
    public final CameraMode outputMode;
    public final PhotoSettingsValues.CameraFormatValues cameraFormatValues;
    public final PhotoSettingsValues.FlashValues flashValues;

    /**
     * No argument is checked, so any field may be null.
     */
    public CodeScannerRequest(List<String> scanFormats,
                          PhotoSettingsValues.MicrovideoValues microvideoValues,
                          CameraMode outputMode,
                          PhotoSettingsValues.CameraFormatValues cameraFormatValues,
                          PhotoSettingsValues.FlashValues flashValues) {
        this.scanFormats = scanFormats;
        this.microvideoValues = microvideoValues;
        this.outputMode = outputMode;
        this.cameraFormatValues = cameraFormatValues;
        this.flashValues = flashValues;
    }

    @Override
    public String toString() {
        // The log labels microvideosValue and flashValue differ from the field names
        // microvideoValues and flashValues.
        return "CodeScannerRequest{" +
                "scanFormats=" + scanFormats +
                ", microvideosValue=" + microvideoValues +
                ", outputMode=" + outputMode +
                ", cameraFormatValues=" + cameraFormatValues +
                ", flashValue=" + flashValues +
                '}';
    }
}
