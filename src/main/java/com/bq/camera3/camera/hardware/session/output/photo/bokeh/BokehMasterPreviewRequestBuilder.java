/*
 * Builds the single preview request for the main camera device of a bokeh session. createRequests
 * starts from the device's preview template and copies in the mapped user settings for the preview
 * lens. It then overwrites the 3A controls with fixed values, tags the request with the
 * dual-camera vendor keys, sets the zoom crop and adds the master preview reader as its output.
 * Because the fixed values are set after the settings map, they replace any mapped value for the
 * same key. Every call reads the stores again, so the result reflects their state at that moment.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import timber.log.Timber;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CaptureKeys;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;
import com.bq.camera3.util.DeviceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BokehMasterPreviewRequestBuilder {
  private final CameraStore cameraStore;
  private final DualCameraStore dualCameraStore;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final PreviewCaptureLens previewCaptureLens;

  public BokehMasterPreviewRequestBuilder(CameraStore cameraStore,
      DualCameraStore dualCameraStore, SettingsStore settingsStore,
      ZoomStore zoomStore, CaptureSettingsMapper captureSettingsMapper,
      PreviewCaptureLens previewCaptureLens) {
    this.cameraStore = cameraStore;
    this.dualCameraStore = dualCameraStore;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.previewCaptureLens = previewCaptureLens;
  }

  @NotNull
  public List<CaptureRequest.Builder> createRequests() throws CameraAccessException {
    // Throws CameraAccessException if the device can no longer be used; the template supplies
    // defaults for every key not set below.
    CaptureRequest.Builder previewCaptureRequestBuilder =
        cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
        CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);

    Map<CaptureRequest.Key, Object> settingsMap = captureSettingsMapper.map(settingsStore.state().settings, previewCaptureLens);
    for (CaptureRequest.Key key : settingsMap.keySet()) {
      // Null keys returned by the mapper are skipped rather than set.
      if (key != null) {
        previewCaptureRequestBuilder.set(key, settingsMap.get(key));
      }
    }

    // Fixed 3A parameters
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
        CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
        CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
        CaptureRequest.CONTROL_AWB_MODE_AUTO);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

    previewCaptureRequestBuilder.set(CaptureKeys.dualCamEnableKey, (byte) 1);

    // The value is 1 only when this device's id equals the calibrated main camera id, and 0
    // otherwise; for example, device "0" with main id "0" gives 1.
    previewCaptureRequestBuilder.set(CaptureKeys.dualCamIsMainKey,
        (byte) (cameraStore.state().cameraDevice.getId().equals(DeviceUtils.getDeviceProfile().calibration.mainCameraId) ? 1 : 0));

    // The aux camera id string is parsed into an Integer here, so a non-numeric id throws
    // NumberFormatException.
    previewCaptureRequestBuilder.set(CaptureKeys.dualCamRelatedIdKey, Integer.valueOf(DeviceUtils.getDeviceProfile().calibration.auxCameraId));

    // Zoom
    Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
    // The crop is computed on each call from the current camera's capabilities and the zoom level
    // at that moment.
    previewCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

    // When the master preview reader is absent, no surface is added here and the builder gets no
    // output target from this method.
    if (dualCameraStore.state().imageReaderMasterPreview != null) {
      previewCaptureRequestBuilder.addTarget(dualCameraStore.state().imageReaderMasterPreview.getSurface());
    }

    Timber.d("DUAL: Bokeh preview CaptureRequestBuilder for master camera configured");

    return Collections.singletonList(previewCaptureRequestBuilder);
  }
}
