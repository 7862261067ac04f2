package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraStore;

/**
 * Answers whether video stabilization can be turned on. Turning it off is always allowed.
 */
public class VideoStabilizerLens implements SupportLens<Boolean> {

    private CameraStore cameraStore;

    public VideoStabilizerLens(CameraStore cameraStore) {
        this.cameraStore = cameraStore;
    }

    @Override
    public boolean supports(Boolean value) {
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }
        if (!value) {
            return true;
        }
        // supported when any of the cameras supports it
        final boolean[] areSupported = {false};
        cameraStore.state().capabilities.values().forEach( cameraCapabilities -> {
            // A one-element array is used because the lambda cannot assign a local boolean.
            areSupported[0] = areSupported[0] | cameraCapabilities.isVideoStabilizationSupported();
        });
        return areSupported[0];
    }

}
