/*
 * Picks which capture settings the preview request uses in the current camera mode. filter reads
 * the mode from the SettingsStore and routes to a video, panorama or photo helper. Each helper
 * builds a list of setting classes and passes it, with the incoming map, to
 * LensUtils.filterSettings. Modes outside those groups get an unfiltered HashMap copy. The video
 * helper adds stabilization only when CameraStore reports support, and the photo helper caps
 * ExposureTime after filtering.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.Lazy;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.LensUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewCaptureLens implements CaptureLens {

    /**
     * Both stores are Lazy, so each one is obtained on its first get() rather than when the lens
     * is built.
     */
    private final Lazy<SettingsStore> settingsStore;
    private Lazy<CameraStore> cameraStore;

    public PreviewCaptureLens(Lazy<SettingsStore> settingsStore, Lazy<CameraStore> cameraStore) {
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
    }

    @Override
    public Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
        // The mode is read from the store on every call, so a mode change takes effect on the next
        // filter call without rebuilding the lens.
        CameraMode cameraMode = settingsStore.get().getValueOf(Settings.CameraMode.class);

        switch (cameraMode) {
            case VIDEO:
            case TIMELAPSE:
            case SLOWMOTION:
            case FASTMOTION:
                return filterForVideoPreview(settings);

            case PANORAMA:
                return filterForPanoramaPreview(settings);

            case PHOTO_AUTO:
            case PHOTO_MANUAL:
            case PHOTO_BEAUTY:
            case PORTRAIT:
                return filterForPhotoPreview(settings);

            // Any other mode keeps every setting, and the new HashMap keeps later edits to the
            // result out of the caller's map.
            default:
                return new HashMap<>(settings);
        }
    }

    /**
     * Panorama keeps only the auto-exposure and auto-focus entries, including AutoExposureMode,
     * which the video list leaves out.
     */
    private Map<Class<? extends Setting<?>>, Setting<?>> filterForPanoramaPreview(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
        return LensUtils.filterSettings(settings, Arrays.asList(
                CaptureSettings.AutoExposureMode.class,
                CaptureSettings.AutoExposureRegions.class,
                CaptureSettings.AutoExposureLock.class,
                CaptureSettings.AutoFocusMode.class,
                CaptureSettings.AutoFocusRegions.class
        ));
    }

    private Map<Class<? extends Setting<?>>, Setting<?>> filterForVideoPreview(
            Map<Class<? extends Setting<?>>, Setting<?>> settings) {

        List<Class<? extends Setting<?>>> finalSettings = new ArrayList<>();

        finalSettings.addAll(Arrays.asList(
                CaptureSettings.AutoExposureRegions.class,
                CaptureSettings.AutoFocusMode.class,
                CaptureSettings.AutoFocusRegions.class,
                CaptureSettings.AutoExposureLock.class,
                Settings.VideoTorch.class));

        // The mode comes from the map's CameraMode entry. VIDEO adds VideoStabilizer (if
        // supported), AeTargetFpsRange and VideoFps, and SLOWMOTION adds only VideoFps. TIMELAPSE
        // and FASTMOTION keep just the five base entries.
        Object cameraMode = settings.get(Settings.CameraMode.class).value();
        if (CameraMode.VIDEO.equals(cameraMode)) {
            // Stabilization is added only when the current camera's capabilities report support,
            // so it is never requested from a camera that lacks it.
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

    private Map<Class<? extends Setting<?>>, Setting<?>> filterForPhotoPreview(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
        List<Class<? extends Setting<?>>> finalSettings = new ArrayList<>();

        // These five entries are common to every photo mode, and the switch below appends the
        // mode-specific ones.
        finalSettings.addAll(Arrays.asList(
                CaptureSettings.AutoExposureMode.class,
                CaptureSettings.AutoExposureRegions.class,
                CaptureSettings.AutoExposureLock.class,
                CaptureSettings.AutoFocusMode.class,
                CaptureSettings.AutoFocusRegions.class));

        CameraMode cameraMode = settingsStore.get().getValueOf(Settings.CameraMode.class);
        // PHOTO_AUTO and PHOTO_MANUAL both add Hdr, while PHOTO_BEAUTY and PORTRAIT do not. Only
        // PHOTO_MANUAL adds Iso, ExposureTime, WhiteBalance and ManualFocus, so the exposure cap
        // below can only apply in that mode.
        switch (cameraMode) {
            case PHOTO_AUTO:
                finalSettings.add(CaptureSettings.FaceDetection.class);
                finalSettings.add(CaptureSettings.FaceIsDetected.class);
                finalSettings.add(CaptureSettings.FacePriorityScene.class);
                finalSettings.add(CaptureSettings.ExposureCompensationInAutoMode.class);
                finalSettings.add(CaptureSettings.Hdr.class);
                break;

            case PHOTO_MANUAL:
                finalSettings.add(CaptureSettings.ExposureCompensationInManualMode.class);
                finalSettings.add(CaptureSettings.Iso.class);
                finalSettings.add(CaptureSettings.ExposureTime.class);
                finalSettings.add(CaptureSettings.WhiteBalance.class);
                finalSettings.add(CaptureSettings.ManualFocus.class);
                finalSettings.add(CaptureSettings.Hdr.class);
                break;

            case PHOTO_BEAUTY:
                finalSettings.add(CaptureSettings.FaceDetection.class);
                finalSettings.add(CaptureSettings.FaceIsDetected.class);
                finalSettings.add(CaptureSettings.FacePriorityScene.class);
                finalSettings.add(CaptureSettings.ExposureCompensationInAutoMode.class);
                break;

            case PORTRAIT:
                finalSettings.add(CaptureSettings.FaceDetection.class);
                finalSettings.add(CaptureSettings.FaceIsDetected.class);
                finalSettings.add(CaptureSettings.FacePriorityScene.class);
                break;
        }
        Map<Class<? extends Setting<?>>, Setting<?>> filtered = LensUtils.filterSettings(settings, finalSettings);

        // Cap the exposure time used for the preview
        if (filtered.containsKey(CaptureSettings.ExposureTime.class)) {
            CaptureSettings.ExposureTime setting = (CaptureSettings.ExposureTime) filtered.get(CaptureSettings.ExposureTime.class);
            // The entry is replaced with the result of withValue, capped at 40_000_000L. A stored
            // 100_000_000 becomes 40_000_000 for the preview, and 10_000_000 passes unchanged.
            filtered.put(CaptureSettings.ExposureTime.class, setting.withValue(Math.min(40_000_000L, setting.value().longValue())));
        }
        return filtered;
    }
}
