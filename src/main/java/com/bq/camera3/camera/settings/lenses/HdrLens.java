/*
 * Decides which HDR choices the camera can offer, using the current capabilities from the camera
 * store, the selected camera mode from the settings store and any pending external camera request
 * from the storage store. supports() checks each value, and defaultFilteredValue() asks supports()
 * about AUTO and falls back to OFF. While the camera store holds no capabilities, every value is
 * accepted.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.storage.StorageStore;

public class HdrLens implements SupportLens<CaptureSettingsValues.HdrValues> {

    private final CameraStore cameraStore;
    private final StorageStore storageStore;
    private final SettingsStore settingsStore;

    public HdrLens(CameraStore cameraStore, StorageStore storageStore, SettingsStore settingsStore) {
        this.cameraStore = cameraStore;
        this.storageStore = storageStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public boolean supports(CaptureSettingsValues.HdrValues value) {
        // With no capabilities there is nothing to check, so every value passes, even one the
        // switch below would reject.
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }
        // MANUAL_PLUS needs 9 and -9 in the exposure compensation range, and MANUAL_DEFAULT needs
        // 6 and -6. OFF always passes.
        switch (value) {
            case MANUAL_PLUS:
                return validateExposureCompensationInRange(9F);
            case MANUAL_DEFAULT:
                return validateExposureCompensationInRange(6F);
            case AUTO:
                return isAutoHdrSupported();
            case OFF:
                return true;
            default:
                return false;
        }
    }

    @Override
    public CaptureSettingsValues.HdrValues defaultFilteredValue() {
        // With empty capabilities supports() returns true, so the default there is AUTO.
        if (supports(CaptureSettingsValues.HdrValues.AUTO)) {
            return CaptureSettingsValues.HdrValues.AUTO;
        }

        return CaptureSettingsValues.HdrValues.OFF;
    }

    /**
     * The range must hold both signs of the value. For 6, a range of -12..12 passes, but -4..12
     * fails on -6.
     */
    private boolean validateExposureCompensationInRange(float expectedExposure) {
        CameraCapabilities capabilities = cameraStore.getCurrentCapabilities();
        return capabilities.getExposureCompensationRange().contains(expectedExposure)
                && capabilities.getExposureCompensationRange().contains(-expectedExposure);
    }

    /**
     * AUTO needs all five at once: stabilization, a range covering 6 and -6, HDR support,
     * PHOTO_AUTO as the camera mode, and no external camera request.
     */
    private boolean isAutoHdrSupported() {
        boolean hasStabilization = cameraStore.getCurrentCapabilities().isStabilizationSupported();
        boolean hasExposureCompensation = validateExposureCompensationInRange(6F);
        boolean supportsHDR = cameraStore.getCurrentCapabilities().isHdrSupported();
        boolean isPhotoAutoMode = settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO);
        boolean isScannerOff = storageStore.state().externalCameraRequest == null;
        return hasStabilization && hasExposureCompensation && supportsHDR && isPhotoAutoMode && isScannerOff;
    }
}
