/*
 * Filters JPEG output format choices against the current camera. Plain JPEG needs at least one
 * output format, and JPEG_AND_DNG needs raw support. defaultFilteredValue() returns the first
 * supported value in enum declaration order, and throws if none is supported.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

public class JpegFormatLens implements SupportLens<PhotoSettingsValues.JpegFormatValues> {

    private CameraStore cameraStore;

    public JpegFormatLens(CameraStore cameraStore) {
        this.cameraStore = cameraStore;
    }

    @Override
    public PhotoSettingsValues.JpegFormatValues defaultFilteredValue() {
        // Declaration order decides the default. With empty capabilities, the first constant wins.
        for (PhotoSettingsValues.JpegFormatValues jpegFormatValues : PhotoSettingsValues.JpegFormatValues.values()) {
            if (supports(jpegFormatValues)) {
                return jpegFormatValues;
            }
        }
        throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
    }

    @Override
    public boolean supports(PhotoSettingsValues.JpegFormatValues value) {
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }
        switch (value) {
            case JPEG:
                return cameraStore.getCurrentCapabilities().getOutputFormats().length > 0;
            case JPEG_AND_DNG:
                return cameraStore.getCurrentCapabilities().isRawSupported();
            default:
                // A constant not handled above throws instead of returning false.
                // defaultFilteredValue() would then throw too if it reached that constant before a
                // supported one.
                throw new IllegalStateException("Wrong jpeg format value passed: " + value);
        }
    }

}
