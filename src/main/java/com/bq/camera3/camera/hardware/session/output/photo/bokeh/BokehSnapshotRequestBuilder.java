/*
 * Builds the still-capture request for one camera of a bokeh pair, choosing master or slave by
 * comparing the given id with the calibrated main camera id. The master path uses the main device,
 * the photo-lens settings and the current capabilities. The slave path uses the aux device, the
 * aux-lens settings for the aux id, continuous-picture AF and the aux capabilities. Both paths
 * then receive the same fixed 3A, high-quality processing and dual-camera keys, which override any
 * mapped value for those keys. The request targets that camera's snapshot reader.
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
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;
import com.bq.camera3.util.DeviceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BokehSnapshotRequestBuilder {
  private final CameraStore cameraStore;
  private final DualCameraStore dualCameraStore;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final PhotoCaptureLens photoCaptureLens;
  private final AuxCameraCaptureLens auxCameraCaptureLens;

  public BokehSnapshotRequestBuilder(CameraStore cameraStore, DualCameraStore dualCameraStore,
      SettingsStore settingsStore, ZoomStore zoomStore, CaptureSettingsMapper captureSettingsMapper,
      PhotoCaptureLens photoCaptureLens, AuxCameraCaptureLens auxCameraCaptureLens) {
    this.cameraStore = cameraStore;
    this.dualCameraStore = dualCameraStore;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.photoCaptureLens = photoCaptureLens;
    this.auxCameraCaptureLens = auxCameraCaptureLens;
  }

  @NotNull
  public List<CaptureRequest.Builder> createRequests(String cameraIdMapped) throws CameraAccessException {
    CaptureRequest.Builder requestBuilder;
    // Any id other than the main id, not only the aux id, takes the slave branch, and a null id
    // throws NullPointerException.
    boolean isMaster = cameraIdMapped.equals(DeviceUtils.getDeviceProfile().calibration.mainCameraId);

    if (isMaster) {
      requestBuilder = cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
      // Uses the photo lens, so the master is mapped with still-capture settings rather than the
      // preview lens used for its preview request.
      Map<CaptureRequest.Key, Object> settingsMap = captureSettingsMapper.map(settingsStore.state().settings, photoCaptureLens);
      for (CaptureRequest.Key key : settingsMap.keySet()) {
        requestBuilder.set(key, settingsMap.get(key));
      }

      Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
      requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

    } else {
      // Uses the device held by DualCameraStore, which must be open before a slave snapshot is
      // built.
      requestBuilder = dualCameraStore.state().auxCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
      Map<CaptureRequest.Key, Object> settingsMap = captureSettingsMapper.mapFor(settingsStore.state().settings, auxCameraCaptureLens, DeviceUtils.getDeviceProfile().calibration.auxCameraId);
      for (CaptureRequest.Key key : settingsMap.keySet()) {
        requestBuilder.set(key, settingsMap.get(key));
      }
      // Set after the mapped settings, so the slave always uses continuous-picture AF, while the
      // master keeps its mapped AF mode.
      requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

      // The slave crop uses the capabilities looked up by aux id together with the shared current
      // zoom level.
      Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.state().capabilities.get(DeviceUtils.getDeviceProfile().calibration.auxCameraId), zoomStore.state().currentZoom);
      requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
    }

    // Fixed capture parameters shared by both cameras
    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
    requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
    requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    // Edge enhancement, noise reduction and tonemapping are forced to high quality for both
    // cameras, which the preview builders do not set.
    requestBuilder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
    requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
    requestBuilder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);
    requestBuilder.set(CaptureKeys.dualCamEnableKey, (byte) 1);
    requestBuilder.set(CaptureKeys.dualCamIsMainKey, (byte) (isMaster ? 1 : 0));
    // Points each camera at the other one: with main id "0" and aux id "2", id "0" gets related id
    // 2 and any other id gets 0. The ids are parsed, so a non-numeric id throws
    // NumberFormatException.
    Integer relatedId = cameraIdMapped.equals(DeviceUtils.getDeviceProfile().calibration.mainCameraId) ? Integer.valueOf(DeviceUtils.getDeviceProfile().calibration.auxCameraId) : Integer.valueOf(DeviceUtils.getDeviceProfile().calibration.mainCameraId);
    requestBuilder.set(CaptureKeys.dualCamRelatedIdKey, relatedId);

    // The matching snapshot reader must already exist in DualCameraStore, because getSurface is
    // called on it directly.
    requestBuilder.addTarget(isMaster ?
        dualCameraStore.state().imageReaderMasterSnapshot.getSurface() : dualCameraStore.state().imageReaderSlaveSnapshot.getSurface());

    Timber.d("DUAL: Bokeh snapshot CaptureRequestBuilder for camera device %s configured", cameraIdMapped);

    return Collections.singletonList(requestBuilder);
  }
}
