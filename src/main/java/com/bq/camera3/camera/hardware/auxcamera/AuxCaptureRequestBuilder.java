/*
 * Builds the preview capture request for the auxiliary camera. createRequests reads the open aux
 * device and the image reader from AuxCameraStore's state and applies the user settings mapped for
 * the aux camera id. It then overwrites a fixed set of 3A, edge and noise keys and sets a crop
 * region from the current zoom. The request targets only the image reader's surface and is
 * returned as a one-element list.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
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

public class AuxCaptureRequestBuilder {

  private final AuxCameraStore auxCameraStore;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final AuxCameraCaptureLens auxCameraCaptureLens;

  public AuxCaptureRequestBuilder(
      AuxCameraStore auxCameraStore,
      CameraStore cameraStore,
      SettingsStore settingsStore,
      ZoomStore zoomStore,
      CaptureSettingsMapper captureSettingsMapper,
      final AuxCameraCaptureLens auxCameraCaptureLens
  ) {
    this.auxCameraStore = auxCameraStore;
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.auxCameraCaptureLens = auxCameraCaptureLens;
  }

  /**
   * Requires the aux state to hold an open device and an image reader; if either is null the call
   * ends in a NullPointerException. Any CameraAccessException from createCaptureRequest passes to
   * the caller.
   */
  @NotNull
  public List<CaptureRequest.Builder> createRequests() throws CameraAccessException {
    // Create a capture request builder associated with the specified template.
    int template = CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG;
    CaptureRequest.Builder captureRequestBuilder = auxCameraStore.state().auxCameraDevice
        .createCaptureRequest(template);

    // Mark the request as a preview request
    captureRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
        CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);

    // Configure the request with the preview settings
    Map<CaptureRequest.Key, Object> keyValueMap = captureSettingsMapper
        .mapFor(settingsStore.state().settings,auxCameraCaptureLens,DeviceUtils.getDeviceProfile().calibration.auxCameraId);
    // Mapped settings are applied first, so any of them that share a key with the fixed values set
    // below are overwritten; moving this loop after them would let the mapped values win. The raw
    // key cast is unchecked, so the compiler does not match values to key types.
    for (CaptureRequest.Key key : keyValueMap.keySet()) {
      captureRequestBuilder.set((CaptureRequest.Key<Object>) key, keyValueMap.get(key));
    }

    // Both triggers are left idle so this request starts no autofocus scan or precapture metering
    // on its own.
    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
        CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

    captureRequestBuilder
        .set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
    // Antibanding is fixed at 50 Hz here, whatever the mapped settings hold.
    captureRequestBuilder
        .set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
    captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    captureRequestBuilder
        .set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_ZERO_SHUTTER_LAG);
    captureRequestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG);

    // The crop rectangle comes from the aux camera's capabilities in CameraStore and the zoom
    // level in ZoomStore, so the aux frames follow the current zoom.
    Rect newRect = ZoomUtil
        .getZoomRect(cameraStore.state().capabilities.get(DeviceUtils.getDeviceProfile().calibration.auxCameraId),
            zoomStore.state().currentZoom);
    captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION,newRect);

    // Set the target surfaces for this request (ImageReaderSnapshot preview surface)
    captureRequestBuilder.addTarget(auxCameraStore.state().imageReader.getSurface());
    timber.log.Timber.d("Aux preview CaptureRequestBuilder for camera device %s configured",
        DeviceUtils.getDeviceProfile().calibration.auxCameraId);
    // singletonList returns an immutable one-element list, so callers cannot add further builders
    // to it.
    return Collections.singletonList(captureRequestBuilder);
  }
}
