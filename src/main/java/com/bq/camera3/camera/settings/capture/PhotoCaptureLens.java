/*
 * Lens whose filter list depends on the camera mode read from the settings store. It always lists
 * AE mode, regions and lock and AF mode and regions, adds mode-specific classes, then passes the
 * whole list to LensUtils.filterSettings. The same instance can therefore give different lists
 * across calls as the camera mode changes.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.Lazy;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureLock;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureTime;
import com.bq.camera3.camera.settings.capture.CaptureSettings.Iso;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ManualFocus;
import com.bq.camera3.camera.settings.capture.CaptureSettings.WhiteBalance;
import com.bq.camera3.util.LensUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PhotoCaptureLens implements CaptureLens {

  /**
   * Lazy, so the store is only resolved on the first filter call.
   */
  private final Lazy<SettingsStore> settingsStore;
  private Lazy<CameraStore> cameraStore;

  public PhotoCaptureLens(Lazy<SettingsStore> settingsStore, Lazy<CameraStore> cameraStore) {
    this.settingsStore = settingsStore;
    this.cameraStore = cameraStore;
  }

  @Override
  public Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
    List<Class<? extends Setting<?>>> toRemove = new ArrayList<>();
    toRemove.addAll(
        Arrays.asList(AutoExposureMode.class, AutoExposureRegions.class, AutoExposureLock.class, AutoFocusMode.class, AutoFocusRegions.class));

    // Read on every call rather than cached, so a mode change takes effect on the next filter.
    CameraMode cameraMode = settingsStore.get().getValueOf(Settings.CameraMode.class);

    // Example: PHOTO_MANUAL yields ten classes, the five AE and AF ones plus manual-mode
    // compensation, ISO, exposure time, white balance and manual focus; a mode with no case keeps
    // only the five.
    switch (cameraMode) {
      case PHOTO_AUTO:
      case PHOTO_BEAUTY:
        toRemove.add(CaptureSettings.FaceDetection.class);
        toRemove.add(CaptureSettings.FaceIsDetected.class);
        toRemove.add(CaptureSettings.FacePriorityScene.class);
        toRemove.add(CaptureSettings.ExposureCompensationInAutoMode.class);
        break;
      // PORTRAIT adds the three face settings like the auto modes, but not auto-mode exposure
      // compensation.
      case PORTRAIT:
        toRemove.add(CaptureSettings.FaceDetection.class);
        toRemove.add(CaptureSettings.FaceIsDetected.class);
        toRemove.add(CaptureSettings.FacePriorityScene.class);
        break;
      case PHOTO_MANUAL:
        toRemove.add(CaptureSettings.ExposureCompensationInManualMode.class);
        toRemove.add(Iso.class);
        toRemove.add(ExposureTime.class);
        toRemove.add(WhiteBalance.class);
        toRemove.add(ManualFocus.class);
        break;
      default:
        break;
    }
    return LensUtils.filterSettings(settings, toRemove);
  }
}
