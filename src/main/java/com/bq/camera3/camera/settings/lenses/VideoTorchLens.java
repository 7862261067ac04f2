/*
 * Accepts a torch value when the current camera supports the flash mode that value maps to. While
 * no capabilities are stored, it accepts every value.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;

public class VideoTorchLens implements SupportLens<VideoSettingsValues.VideoTorchValues> {

    private CameraStore cameraStore;

    public VideoTorchLens(CameraStore cameraStore) {
        this.cameraStore = cameraStore;
    }

    @Override
    public boolean supports(VideoSettingsValues.VideoTorchValues value) {
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }
        // There is no defaultFilteredValue override, so asking this lens for a default throws the
        // IllegalAccessError from SupportLens.
        return cameraStore.getCurrentCapabilities().isFlashModeSupported(value.getFlashModeTorch());
    }

}
