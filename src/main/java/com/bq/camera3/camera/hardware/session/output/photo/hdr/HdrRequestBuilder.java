/*
 * Builds the burst of still-capture requests for an HDR shot. buildRequests reads the JPEG
 * orientation and quality once. Then, for each of the device profile's frame.count frames, it
 * creates a request from the open camera device and copies in the mapped user settings.
 * applyCaptureSettings then overrides exposure, flash, focus triggers, crop and output targets for
 * that frame. getHdrExposureStep picks the exposure increment from the HDR setting, and
 * addDngTarget can add the raw surface, but only to the first frame.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.capture.HdrCaptureLens;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HdrRequestBuilder {
  private final RotationStore rotationStore;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final DeviceConfig config;
  private final PhotoStore photoStore;
  private final CaptureSettingsMapper settingsMapper;
  private final HdrCaptureLens hdrLens;

  public HdrRequestBuilder(CameraStore cameraStore, PhotoStore photoStore,
      RotationStore rotationStore, SettingsStore settingsStore,
      ZoomStore zoomStore, CaptureSettingsMapper settingsMapper, HdrCaptureLens hdrLens) {
    this.cameraStore = cameraStore;
    this.photoStore = photoStore;
    this.rotationStore = rotationStore;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    // The device profile is read once at construction. The frame count and the frontEnabled flag
    // come from this copy for as long as the builder lives.
    this.config = DeviceUtils.getDeviceProfile();
    this.settingsMapper = settingsMapper;
    this.hdrLens = hdrLens;
  }

  //--------------------------------------------------------------------------------------------------------------//
  //                                              BUILD REQUESTS                                                  //
  //--------------------------------------------------------------------------------------------------------------//
  @NotNull
  public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {
    // Rotation and quality are computed once before the loop, so every frame in the burst shares
    // the same orientation even if the device turns while the requests are being built.
    int rotation = RotationUtil.getJpegOrientation(cameraStore.getCurrentCapabilities().getSensorOrientation(),
        rotationStore.state().deviceOrientation,
        cameraStore.getCurrentCapabilities().getLensFacing());
    int quality =
        settingsStore.getValueOf(Settings.JpegQuality.class).getQuality();

    // The list is sized to the frame count and returned in capture order, with index 0 as the
    // reference frame.
    List<CaptureRequest.Builder> requests = new ArrayList<>(config.frame.count);

    for (int i = 0; i < config.frame.count; i++) {
      // This needs an open camera device in the store's state. A CameraAccessException here
      // propagates out of buildRequests, and any requests built so far are discarded.
      CaptureRequest.Builder requestBuilder =
          cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

      // The mapped settings are applied first, so the values set later in applyCaptureSettings
      // replace any entry for the same key, because Builder.set overwrites earlier values.
      Map<CaptureRequest.Key, Object> mapSettings =
          settingsMapper.map(settingsStore.state().settings, hdrLens);
      for (CaptureRequest.Key key : mapSettings.keySet()) {
        requestBuilder.set(key, mapSettings.get(key));
      }

      // Customize capture request with our settings
      applyCaptureSettings(requestBuilder, rotation, quality, getHdrExposureStep(), i);
      requests.add(requestBuilder);
    }
    return (requests);
  }

  /**
   * Returns the compensation magnitude, in units of the camera's compensation step. MANUAL_PLUS
   * gives 9, and AUTO or MANUAL_DEFAULT give 6. Any other value throws, so a burst can only be
   * built while one of those three is selected. For a five-frame burst with MANUAL_PLUS, the
   * frames get 0, -9, -9, 9 and 9.
   */
  private int getHdrExposureStep() {
    int onCenterExosureIncrement;
    CaptureSettingsValues.HdrValues hdrValues = settingsStore.getValueOf(CaptureSettings.Hdr.class);
    switch (hdrValues) {
      case MANUAL_PLUS:
        onCenterExosureIncrement = 9;
        break;
      case AUTO:
      case MANUAL_DEFAULT:
        onCenterExosureIncrement = 6;
        break;
      default:
        throw new RuntimeException("HDR value is not valid, can't trigger HDR");
    }
    return onCenterExosureIncrement;
  }

  /**
   * Here step is the frame index, and exposureStep arrives as an unsigned magnitude that is turned
   * into the signed compensation for that frame. Frames from index 3 onward keep the positive
   * value unchanged.
   */
  private void applyCaptureSettings(@NotNull CaptureRequest.Builder requestBuilder,
      int rotation, int quality, int exposureStep, int step) {
    // Operation mode for AE
    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

    // Flash mode
    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

    // First frame gets the DNG target and no compensation, the next two are underexposed,
    // the rest overexposed.
    if (step == 0) {
      addDngTarget(requestBuilder);
      exposureStep = 0;
    } else if (step <= 2) {
      exposureStep = -exposureStep;
    }

    // Exposure compensation
    requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureStep);

    // Set JPEG orientation & quality
    requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
    // JPEG_QUALITY takes a Byte, so the int quality is narrowed. Values from 0 to 127 pass through
    // unchanged.
    requestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) quality);

    // Anti-banding mode
    requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
        CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);

    // Disable focus and precapture, set intent to "still capture"
    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    // Both triggers are forced to IDLE so that no value copied from the mapped settings can start
    // autofocus or precapture metering in the middle of the burst.
    requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
    requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
        CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);

    // Apply current zoom as crop region
    Rect zoomRect =
        ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
    // The crop comes from the zoom level current at build time, so all frames share the same
    // framing.
    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

    // if front camera is enabled, yuv capture will be used instead of jpeg
    if (config.frontEnabled) {
      // Each request gets exactly one processed-image surface, plus the raw surface on frame 0
      // when DNG is on. Every target must be an output of the active capture session.
      requestBuilder.addTarget(photoStore.state().yuvImageReader.getSurface());
    } else {
      requestBuilder.addTarget(photoStore.state().jpegImageReader.getSurface());
    }
  }

  private void addDngTarget(CaptureRequest.Builder requestBuilder) {
    // Add Dng target if enabled
    if (photoStore.isDngEnabled()) {
      requestBuilder.addTarget(photoStore.state().rawImageReader.getSurface());
    }
  }
}
