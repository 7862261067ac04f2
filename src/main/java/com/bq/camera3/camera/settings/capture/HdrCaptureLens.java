/*
 * Lens whose filter passes the settings map to LensUtils.filterSettings together with a fixed list
 * of nine setting classes: AE mode, regions and lock, manual focus, AF mode and regions, and the
 * three face settings. The list is the same on every call; which map comes back depends on
 * LensUtils.
 */
package com.bq.camera3.camera.settings.capture;

import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureLock;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FaceDetection;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FaceIsDetected;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FacePriorityScene;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ManualFocus;
import com.bq.camera3.util.LensUtils;

import java.util.Arrays;
import java.util.Map;

public class HdrCaptureLens implements CaptureLens {

  @Override
  public Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
    return LensUtils.filterSettings(settings, Arrays.asList(AutoExposureMode.class,
        AutoExposureRegions.class, ManualFocus.class, AutoFocusMode.class,
        AutoFocusRegions.class, FaceDetection.class, FaceIsDetected.class,
        FacePriorityScene.class, AutoExposureLock.class));
  }
}
