/*
 * Turns a map of app capture settings, keyed by setting class, into a map of camera2
 * CaptureRequest keys to values. The public map and mapFor copy the input, optionally pass it
 * through a CaptureLens filter, pick camera capabilities (the current camera's or those for a
 * given id) and hand both to processSettings. processSettings calls one small mapper per setting
 * in a fixed order, all writing into one shared result map, so a mapper that runs later overwrites
 * keys an earlier one wrote. A setting absent from the map adds no keys, except flash, which is
 * always written.
 */
package com.bq.camera3.camera.settings.capture;

import static android.hardware.camera2.CameraMetadata.CONTROL_MODE_USE_SCENE_MODE;
import static android.hardware.camera2.CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
import static android.hardware.camera2.CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON;
import static android.hardware.camera2.CaptureRequest.CONTROL_MODE;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Range;

import com.bq.camera3.camera.hardware.CaptureKeys;
import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.manualcontrols.ManualControlsFormatter;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AeTargetFpsRange;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureLock;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoExposureRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.AutoFocusRegions;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureCompensationInAutoMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureCompensationInManualMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureTime;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FaceDetection;
import com.bq.camera3.camera.settings.capture.CaptureSettings.FacePriorityScene;
import com.bq.camera3.camera.settings.capture.CaptureSettings.Hdr;
import com.bq.camera3.camera.settings.capture.CaptureSettings.Iso;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ManualFocus;
import com.bq.camera3.camera.settings.capture.CaptureSettings.VideoFps;
import com.bq.camera3.camera.settings.capture.CaptureSettings.WhiteBalance;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.AutoExposureValues;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.AutoFocusValues;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues.VideoFpsValues;

import timber.log.Timber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-call state besides the store, so one instance can serve repeated mapping calls;
 * each call builds a fresh result map.
 */
public class CaptureSettingsMapper {

  /**
   * Source of camera capabilities: map asks it for the current camera's, mapFor reads them from
   * its state by camera id.
   */
  private final CameraStore cameraStore;

  public CaptureSettingsMapper(CameraStore cameraStore) {
    this.cameraStore = cameraStore;
  }

  /**
   * Maps against the capabilities of the camera the store reports as current. lens may be null, in
   * which case every setting in the copy reaches the mappers.
   */
  public Map<CaptureRequest.Key, Object> map(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, CaptureLens lens) {
    // Shallow copy, so the lens filters a map owned by this call rather than the caller's map.
    Map<Class<? extends Setting<?>>, Setting<?>> settings = new HashMap<>(captureSettings);

    if (lens != null) {
      settings = lens.filter(settings);
    }
    // Capabilities are only dereferenced by the AE and AF region mappers, so they must be non-null
    // whenever region settings survive the lens.
    CameraCapabilities cameraCapabilities = cameraStore.getCurrentCapabilities();
    Map<CaptureRequest.Key, Object> captureKeySettings = processSettings(settings, cameraCapabilities);

    Timber.v("Mapped capture settings: %s", captureKeySettings);

    return captureKeySettings;
  }

  /**
   * Same flow as map, but the capabilities come from the store state keyed by the given camera id,
   * so requests can be built for a camera other than the current one.
   */
  public Map<CaptureRequest.Key, Object> mapFor(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, CaptureLens lens, String cameraId) {
    Map<Class<? extends Setting<?>>, Setting<?>> settings = new HashMap<>(captureSettings);

    if (lens != null) {
      settings = lens.filter(settings);
    }

    CameraState cameraState = cameraStore.state();
    CameraCapabilities cameraCapabilities = cameraState.capabilities.get(cameraId);
    Map<CaptureRequest.Key, Object> captureKeySettings = processSettings(settings, cameraCapabilities);

    Timber.v("Mapped capture settings: %s", captureKeySettings);

    return captureKeySettings;
  }

  /**
   * Order matters because several mappers write the same key: auto-mode exposure compensation runs
   * after manual mode and wins if both are present; video torch runs after flash and replaces its
   * FLASH_MODE_OFF; AE target fps range runs after video fps and replaces its fixed range; HDR and
   * face-priority scene run after video fps, so their CONTROL_MODE_USE_SCENE_MODE replaces its
   * CONTROL_MODE_AUTO, and face priority, running last, wins the scene mode over HDR.
   */
  private Map<CaptureRequest.Key, Object> processSettings(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings,
      CameraCapabilities cameraCapabilities) {
    Map<CaptureRequest.Key, Object> captureKeySettings = new HashMap<>();

    mapExposureMode(captureSettings, captureKeySettings);
    mapExposureCompensationInManualMode(captureSettings, captureKeySettings);
    mapExposureCompensationInAutoMode(captureSettings, captureKeySettings);
    mapExposureTime(captureSettings, captureKeySettings);
    mapAeRegions(captureSettings, captureKeySettings, cameraCapabilities);
    mapAeLock(captureSettings, captureKeySettings);

    mapManualFocus(captureSettings, captureKeySettings);
    mapAutoFocusMode(captureSettings, captureKeySettings);
    mapAfRegions(captureSettings, captureKeySettings, cameraCapabilities);

    mapIso(captureSettings, captureKeySettings);
    mapWhiteBalance(captureSettings, captureKeySettings);

    mapFlash(captureSettings, captureKeySettings);
    mapVideoTorch(captureSettings, captureKeySettings);

    mapFaceDetection(captureSettings, captureKeySettings);
    mapFpsRange(captureSettings, captureKeySettings);

    mapAeTargetFpsRange(captureSettings, captureKeySettings);
    mapVideoStabilizer(captureSettings, captureKeySettings);
    mapHdr(captureSettings, captureKeySettings);
    mapFacePriorityScene(captureSettings, captureKeySettings);

    return captureKeySettings;
  }

  /**
   * Only HdrValues.AUTO touches the request, switching control to scene mode with the HDR scene;
   * MANUAL_PLUS, MANUAL_DEFAULT, OFF and UNDEFINED add nothing here.
   */
  private void mapHdr(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    Hdr hdrSetting = (Hdr) captureSettings.get(Hdr.class);
    if (hdrSetting != null && hdrSetting.value() == HdrValues.AUTO) {
      captureKeySettings.put(CONTROL_MODE, CONTROL_MODE_USE_SCENE_MODE);
      captureKeySettings.put(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_HDR);
    }
  }

  /**
   * When the setting exists the face detect key is written both ways: true gives the simple
   * statistics mode, false turns detection off explicitly rather than leaving the key unset.
   */
  private void mapFaceDetection(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    FaceDetection faceDetection = (FaceDetection) captureSettings.get(FaceDetection.class);
    if (faceDetection != null) {
      if (faceDetection.value()) {
        captureKeySettings.put(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
      } else {
        captureKeySettings.put(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
      }
    }
  }

  /**
   * Only a true value writes keys; false leaves any scene mode written earlier, such as HDR, in
   * place.
   */
  private void mapFacePriorityScene(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    FacePriorityScene facePriorityScene = (FacePriorityScene) captureSettings.get(FacePriorityScene.class);
    if (facePriorityScene != null && facePriorityScene.value()) {
      captureKeySettings.put(CONTROL_MODE, CONTROL_MODE_USE_SCENE_MODE);
      captureKeySettings.put(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY);
    }
  }

  /**
   * Builds AF metering rectangles from the setting's normalized points; a null, empty or AUTO list
   * writes nothing, so the camera keeps its own AF regions.
   */
  private void mapAfRegions(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings,
      CameraCapabilities cameraCapabilities) {
    AutoFocusRegions autoFocusRegions = (AutoFocusRegions) captureSettings.get(AutoFocusRegions.class);
    if (autoFocusRegions != null) {
      List<PointF> points = (List) autoFocusRegions.value();
      if (points != null && !points.isEmpty() && !points.equals(AutoFocusRegions.AUTO)) {

        // Uses a crop region already in the result map if there is one, otherwise the sensor's
        // full active array; getOrDefault evaluates the default first, so capabilities are read in
        // both cases.
        Rect cropRegion = (Rect) captureKeySettings.getOrDefault(CaptureRequest.SCALER_CROP_REGION, cameraCapabilities.getActiveArraySize());
        // MeteringHelper converts the points using lens facing and sensor orientation, with the
        // rectangle size derived from the crop region.
        MeteringRectangle[] meteringRectangles = MeteringHelper.buildMeteringRectangles(points, cameraCapabilities.isFrontFacing(),
            cameraCapabilities.getSensorOrientation2(), cropRegion, MeteringHelper.computeMeteringSize(cropRegion));

        captureKeySettings.put(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
      }
    }
  }

  /**
   * Same flow as mapAfRegions, writing CONTROL_AE_REGIONS, with the rectangle size taken from
   * MeteringHelper.computeFocusSize.
   */
  private void mapAeRegions(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings,
      CameraCapabilities cameraCapabilities) {
    AutoExposureRegions autoExposureRegions = (AutoExposureRegions) captureSettings.get(AutoExposureRegions.class);
    if (autoExposureRegions != null) {
      List<PointF> points = (List) autoExposureRegions.value();
      if (points != null && !points.isEmpty() && !points.equals(AutoExposureRegions.AUTO)) {

        Rect cropRegion = (Rect) captureKeySettings.getOrDefault(CaptureRequest.SCALER_CROP_REGION, cameraCapabilities.getActiveArraySize());
        MeteringRectangle[] meteringRectangles = MeteringHelper.buildMeteringRectangles(points, cameraCapabilities.isFrontFacing(),
            cameraCapabilities.getSensorOrientation2(), cropRegion, MeteringHelper.computeFocusSize(cropRegion));

        captureKeySettings.put(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles);
      }
    }
  }

  /**
   * The lock value is passed through unchanged, so an explicit false unlocks AE rather than
   * leaving the key unset.
   */
  private void mapAeLock(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    AutoExposureLock autoExposureLock = (AutoExposureLock) captureSettings.get(AutoExposureLock.class);
    if (autoExposureLock != null) {
      captureKeySettings.put(CaptureRequest.CONTROL_AE_LOCK, autoExposureLock.value());
    }
  }

  /**
   * Ignores its settings and always writes FLASH_MODE_OFF as the baseline that mapVideoTorch can
   * replace.
   */
  private void mapFlash(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    captureKeySettings.put(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
  }

  /**
   * Writes the camera2 AE mode constant carried by the enum; for example AUTO gives
   * CONTROL_AE_MODE_ON_AUTO_FLASH.
   */
  private void mapExposureMode(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    AutoExposureMode aeSetting = (AutoExposureMode) captureSettings.get(AutoExposureMode.class);
    if (aeSetting != null) {
      AutoExposureValues aeValue = aeSetting.value();
      captureKeySettings.put(CaptureRequest.CONTROL_AE_MODE, aeValue.aeMode);
    }
  }

  /**
   * ExposureTime.AUTO marks automatic exposure, so only other values are written as sensor
   * exposure time.
   */
  private void mapExposureTime(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    ExposureTime etSetting = (ExposureTime) captureSettings.get(ExposureTime.class);
    if (etSetting != null && !etSetting.value().equals(ExposureTime.AUTO)) {
      captureKeySettings.put(CaptureRequest.SENSOR_EXPOSURE_TIME, etSetting.value());
    }
  }

  /**
   * Passes the manual-mode compensation value straight through to the AE compensation key.
   */
  private void mapExposureCompensationInManualMode(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings,
      Map<CaptureRequest.Key, Object> captureKeySettings) {

    ExposureCompensationInManualMode exposureCompensationInManualModeSetting = (ExposureCompensationInManualMode) captureSettings
        .get(ExposureCompensationInManualMode.class);

    if (exposureCompensationInManualModeSetting != null) {
      captureKeySettings.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensationInManualModeSetting.value());
    }
  }

  /**
   * Writes the same key as the manual-mode mapper, so whichever of the two survives the lens
   * decides the compensation.
   */
  private void mapExposureCompensationInAutoMode(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings,
      Map<CaptureRequest.Key, Object> captureKeySettings) {

    ExposureCompensationInAutoMode exposureCompensationInAutoModeSetting = (ExposureCompensationInAutoMode) captureSettings
        .get(ExposureCompensationInAutoMode.class);

    if (exposureCompensationInAutoModeSetting != null) {
      captureKeySettings.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensationInAutoModeSetting.value());
    }
  }

  /**
   * An ISO of 0 means automatic and writes nothing. Example: ISO 400 with ExposureTime AUTO or
   * absent gives SENSOR_SENSITIVITY 400 plus the partial-auto key set to 1; ISO 400 with a manual
   * exposure time gives only SENSOR_SENSITIVITY 400.
   */
  private void mapIso(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    Iso isoSetting = (Iso) captureSettings.get(Iso.class);
    if (isoSetting != null && !isoSetting.value().equals(0)) {
      captureKeySettings.put(CaptureRequest.SENSOR_SENSITIVITY, isoSetting.value());

      // The extra key is written only when CaptureKeys holds one.
      if (CaptureKeys.partialAutoEnableKey != null) {
        ExposureTime etSetting = (ExposureTime) captureSettings.get(ExposureTime.class);
        if (etSetting == null || (etSetting != null && etSetting.value().equals(ExposureTime.AUTO))) {
          captureKeySettings.put(CaptureKeys.partialAutoEnableKey, 1);
        }
      }
    }
  }

  /**
   * Integer.MIN_VALUE marks automatic white balance. Any other value is treated as a colour
   * temperature: for example 5000 turns AWB off, writes the gains
   * ManualControlsFormatter.colorTemperatureToGains returns for 5000, and sets colour correction
   * to transform-matrix mode so camera2 applies those gains.
   */
  private void mapWhiteBalance(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    WhiteBalance wbSetting = (WhiteBalance) captureSettings.get(WhiteBalance.class);
    if (wbSetting != null) {
      if (wbSetting.value().equals(Integer.MIN_VALUE)) {
        captureKeySettings.put(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
      } else {
        captureKeySettings.put(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
        captureKeySettings.put(CaptureRequest.COLOR_CORRECTION_GAINS, ManualControlsFormatter.colorTemperatureToGains(wbSetting.value()));
        captureKeySettings.put(CaptureRequest.COLOR_CORRECTION_MODE, CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
      }
    }
  }

  /**
   * Writes the AF mode constant carried by the enum, e.g. CONTINUOUS_VIDEO gives
   * CONTROL_AF_MODE_CONTINUOUS_VIDEO.
   */
  private void mapAutoFocusMode(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    AutoFocusMode afSetting = (AutoFocusMode) captureSettings.get(AutoFocusMode.class);
    if (afSetting != null) {
      AutoFocusValues afValue = afSetting.value();
      captureKeySettings.put(CaptureRequest.CONTROL_AF_MODE, afValue.afMode);
    }
  }

  /**
   * ManualFocus.OFF marks no manual distance; any other value is written as the lens focus
   * distance, a key separate from the AF mode written next.
   */
  private void mapManualFocus(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    ManualFocus focusSetting = (ManualFocus) captureSettings.get(ManualFocus.class);
    if (focusSetting != null) {
      Float value = focusSetting.value();
      if (!value.equals(ManualFocus.OFF)) {
        captureKeySettings.put(CaptureRequest.LENS_FOCUS_DISTANCE, value);
      }
    }
  }

  /**
   * getFlashModeTorch on the setting's value supplies the FLASH_MODE written here.
   */
  private void mapVideoTorch(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    Settings.VideoTorch videoTorchSetting = (Settings.VideoTorch) captureSettings.get(Settings.VideoTorch.class);

    if (videoTorchSetting != null) {
      captureKeySettings.put(CaptureRequest.FLASH_MODE, videoTorchSetting.value().getFlashModeTorch());
    }
  }

  /**
   * Only rates at or above FPS60's rate are pinned: control mode is set to auto and the AE target
   * range fixed at that rate, e.g. 60 gives Range(60, 60); lower rates add nothing.
   */
  private void mapFpsRange(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    VideoFps videoFpsSetting = (VideoFps) captureSettings.get(VideoFps.class);

    if (videoFpsSetting != null) {
      int fpsValue = videoFpsSetting.value().getFpsValue();
      if (videoFpsSetting.value().getFpsValue() >= VideoFpsValues.FPS60.getFpsValue()) {
        captureKeySettings.put(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        captureKeySettings.put(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fpsValue, fpsValue));
      }
    }
  }

  /**
   * A non-null range other than AeTargetFpsRange.AUTO is written as is, e.g. a setting of [15, 30]
   * gives CONTROL_AE_TARGET_FPS_RANGE [15, 30].
   */
  private void mapAeTargetFpsRange(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    AeTargetFpsRange aeTargetFpsRangeSetting = (AeTargetFpsRange) captureSettings.get(AeTargetFpsRange.class);

    if (aeTargetFpsRangeSetting != null && aeTargetFpsRangeSetting.value() != null && !aeTargetFpsRangeSetting.value().equals(AutoExposureRegions.AUTO)) {
      Range<Integer> aeTargetFpsRange = aeTargetFpsRangeSetting.value();
      if (!aeTargetFpsRange.equals(AeTargetFpsRange.AUTO)) {
        captureKeySettings.put(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, aeTargetFpsRange);
      }
    }
  }

  /**
   * The boolean maps to stabilization on or off; an absent setting leaves the key unset.
   */
  private void mapVideoStabilizer(Map<Class<? extends Setting<?>>, Setting<?>> captureSettings, Map<CaptureRequest.Key, Object> captureKeySettings) {
    Settings.VideoStabilizer stabilizerSetting = (Settings.VideoStabilizer) captureSettings.get(Settings.VideoStabilizer.class);

    if (stabilizerSetting != null) {
      captureKeySettings.put(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
          stabilizerSetting.value() ? CONTROL_VIDEO_STABILIZATION_MODE_ON : CONTROL_VIDEO_STABILIZATION_MODE_OFF);
    }
  }
}
