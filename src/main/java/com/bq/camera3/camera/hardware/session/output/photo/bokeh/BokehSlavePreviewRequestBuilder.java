/*
 * Builds the single preview request for the auxiliary camera of a bokeh session, taking the
 * device, the lens mapping and the capabilities by the calibrated aux camera id. The mapped user
 * settings are set first. Fixed 3A values, the dual-camera vendor keys, a continuous-picture AF
 * mode and the zoom crop are set after them and so override them. The slave preview reader is
 * added as the output when it exists, and the builder is returned in an immutable single-element
 * list.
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
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.util.DeviceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BokehSlavePreviewRequestBuilder {
  private final CameraStore cameraStore;
  private final DualCameraStore dualCameraStore;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final AuxCameraCaptureLens auxCameraCaptureLens;

  public BokehSlavePreviewRequestBuilder(CameraStore cameraStore,
      DualCameraStore dualCameraStore, SettingsStore settingsStore, ZoomStore zoomStore,
      CaptureSettingsMapper captureSettingsMapper, AuxCameraCaptureLens auxCameraCaptureLens) {
    this.cameraStore = cameraStore;
    this.dualCameraStore = dualCameraStore;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.auxCameraCaptureLens = auxCameraCaptureLens;
  }

  @NotNull
  public List<CaptureRequest.Builder> createRequests() throws CameraAccessException {
    // The device comes from DualCameraStore, not CameraStore, so the aux device must be open there
    // before this is called.
    CaptureRequest.Builder previewCaptureRequestBuilder =
        dualCameraStore.state().auxCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
        CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);

    // mapFor receives the aux camera id, so the settings are mapped for that camera id.
    Map<CaptureRequest.Key, Object> settingsMap = captureSettingsMapper.mapFor(settingsStore.state().settings, auxCameraCaptureLens, DeviceUtils.getDeviceProfile().calibration.auxCameraId);
    for (CaptureRequest.Key key : settingsMap.keySet()) {
      // Any key that a later set in this method also writes ends up with that later value, not the
      // mapped one.
      previewCaptureRequestBuilder.set(key, settingsMap.get(key));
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

    // This compares the two calibration ids with each other, so the value is 1 only if the profile
    // gives main and aux the same id.
    previewCaptureRequestBuilder.set(CaptureKeys.dualCamIsMainKey,
        (byte) (DeviceUtils.getDeviceProfile().calibration.auxCameraId.equals(DeviceUtils.getDeviceProfile().calibration.mainCameraId) ? 1 : 0));

    // The related id is always 0 here, whereas the master preview sends the aux id.
    previewCaptureRequestBuilder.set(CaptureKeys.dualCamRelatedIdKey, Integer.valueOf("0"));

    // Set after the settings map, so it replaces whatever AF mode the mapping produced.
    previewCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

    // Zoom
    Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.state().capabilities.get(DeviceUtils.getDeviceProfile().calibration.auxCameraId), zoomStore.state().currentZoom);
    previewCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

    if (dualCameraStore.state().imageReaderSlavePreview != null) {
      previewCaptureRequestBuilder.addTarget(dualCameraStore.state().imageReaderSlavePreview.getSurface());
    }

    Timber.d("DUAL: Bokeh preview CaptureRequestBuilder for slave camera configured");

    return Collections.singletonList(previewCaptureRequestBuilder);
  }
}
