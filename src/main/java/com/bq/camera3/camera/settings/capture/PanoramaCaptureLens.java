/*
 * Lens whose filter passes the settings map to LensUtils.filterSettings with a fixed list of five
 * classes: AE mode, AE regions, AE lock, AF mode and AF regions. Unlike the HDR list, it names no
 * face or manual focus settings.
 */
package com.bq.camera3.camera.settings.capture;

import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureLock;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusRegions;
import com.bq.camera3.util.LensUtils;

import java.util.Arrays;
import java.util.Map;

public class PanoramaCaptureLens implements CaptureLens {

  @Override
  public Map<Class<? extends Setting<?>>, Setting<?>> filter(Map<Class<? extends Setting<?>>, Setting<?>> settings) {
    return LensUtils.filterSettings(settings, Arrays.asList(AutoExposureMode.class,
        AutoExposureRegions.class, AutoExposureLock.class, AutoFocusMode.class,
        AutoFocusRegions.class));
  }
}
