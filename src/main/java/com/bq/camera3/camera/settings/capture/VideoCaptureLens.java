/*
 * Chooses the capture settings for video recording requests by the same rules as the preview
 * lens's video branch. It starts from five base entries and adds VideoStabilizer when the current
 * camera supports it and AeTargetFpsRange in VIDEO mode. It adds VideoFps for VIDEO and
 * SLOWMOTION, then passes the list to LensUtils.filterSettings.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.Lazy;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.util.LensUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class VideoCaptureLens implements CaptureLens {

    private final Lazy<CameraStore> cameraStore;

    public VideoCaptureLens(Lazy<CameraStore> cameraStore) {
        this.cameraStore = cameraStore;
    }

    @Override
    public Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> settings) {

        List<Class<? extends Setting<?>>> finalSettings = new ArrayList<>();
        finalSettings.addAll(Arrays.asList(
                CaptureSettings.AutoExposureRegions.class,
                CaptureSettings.AutoFocusMode.class,
                CaptureSettings.AutoFocusRegions.class,
                CaptureSettings.AutoExposureLock.class,
                Settings.VideoTorch.class));

        // The mode is read from the map itself rather than a store, so the map must hold a
        // CameraMode entry. Without one, get returns null and value() throws NullPointerException.
        Object cameraMode = settings.get(Settings.CameraMode.class).value();
        if (CameraMode.VIDEO.equals(cameraMode)) {
            // CameraStore is resolved lazily and only on the VIDEO path.
            if (cameraStore.get().getCurrentCapabilities().isVideoStabilizationSupported()) {
                finalSettings.add(Settings.VideoStabilizer.class);
            }
            finalSettings.add(CaptureSettings.AeTargetFpsRange.class);
        }

        if (CameraMode.VIDEO.equals(cameraMode) || CameraMode.SLOWMOTION.equals(cameraMode)) {
            finalSettings.add(CaptureSettings.VideoFps.class);
        }

        return LensUtils.filterSettings(settings, finalSettings);
    }
}
