/*
 * Filters video frame rate choices by the selected camera mode and the current camera. In VIDEO
 * mode a rate must not exceed FPS60's value, and on the front camera it must equal FPS30's value.
 * The rate is then checked against the selected quality size. In SLOWMOTION a rate passes when the
 * camera lists sizes for it. defaultFilteredValue() asks supports() about candidates in a fixed
 * order.
 */
package com.bq.camera3.camera.settings.lenses;

import android.util.Size;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;

public class VideoFpsLens implements SupportLens<VideoSettingsValues.VideoFpsValues> {

    private CameraStore cameraStore;
    private SettingsStore settingsStore;

    public VideoFpsLens(CameraStore cameraStore, SettingsStore settingsStore) {
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public boolean supports(VideoSettingsValues.VideoFpsValues value) {
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }
        // The cast assumes the CameraMode setting holds a CameraMode. Any mode other than VIDEO or
        // SLOWMOTION rejects every rate.
        switch ((CameraMode) settingsStore.getValueOf(Settings.CameraMode.class)) {
            case VIDEO:
                if (value.getFpsValue() > VideoSettingsValues.VideoFpsValues.FPS60.getFpsValue()) {
                    return false;
                }
                // On the front camera, only a rate equal to FPS30's value can pass, even if the
                // hardware lists others.
                if (value.getFpsValue() != VideoSettingsValues.VideoFpsValues.FPS30.getFpsValue()
                    && cameraStore.getCurrentCapabilities().isFrontCamera()) {
                    return false;
                }
                return checkSupportedValue(value.getFpsValue());
            case SLOWMOTION:
                return cameraStore.getCurrentCapabilities().getSizesByFps().containsKey(value.getFpsValue());
            default:
                return false;
        }
    }

    /**
     * The size comes from the quality setting of whichever camera is current, so a rate is judged
     * at the resolution actually selected.
     */
    private boolean checkSupportedValue(int fps) {
        Size size;
        if (cameraStore.getCurrentCapabilities().isFrontCamera()) {
            size = ((CommonSettingsValues.VideoQualityValues) settingsStore.getValueOf(Settings.VideoFrontQuality.class)).getSize();
        } else {
            size = ((CommonSettingsValues.VideoQualityValues) settingsStore.getValueOf(Settings.VideoRearQuality.class)).getSize();
        }
        return cameraStore.getCurrentCapabilities().isFpsSupported(fps, size);
    }

    @Override
    public VideoSettingsValues.VideoFpsValues defaultFilteredValue() {
        // Candidates are tried in the order FPS30, FPS120, FPS60, FPS180, and the first one
        // accepted wins. With empty capabilities that is FPS30.
        if (supports(VideoSettingsValues.VideoFpsValues.FPS30)) {
            return VideoSettingsValues.VideoFpsValues.FPS30;
        } else if (supports(VideoSettingsValues.VideoFpsValues.FPS120)) {
            return VideoSettingsValues.VideoFpsValues.FPS120;
        } else if (supports(VideoSettingsValues.VideoFpsValues.FPS60)) {
            return VideoSettingsValues.VideoFpsValues.FPS60;
        } else if (supports(VideoSettingsValues.VideoFpsValues.FPS180)) {
            return VideoSettingsValues.VideoFpsValues.FPS180;
        } else {
            throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
        }
    }

}
