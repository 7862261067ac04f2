/*
 * Turns a list of completed capture results into reprocess capture requests. For each result it
 * asks the open camera device for a reprocess builder and copies in the photo-lens capture
 * settings mapped from the current settings. It then overrides several keys with fixed values,
 * plus the live JPEG orientation, JPEG quality and zoom crop, and attaches every given output
 * surface. The returned list has one request per result, in the same order, and is empty when
 * results is empty.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReprocessRequestBuilder {

  private final CameraStore cameraStore;
  private final PhotoStore photoStore;
  private final SettingsStore settingsStore;
  private final RotationStore rotationStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final PhotoCaptureLens photoCaptureLens;

  public ReprocessRequestBuilder(CameraStore cameraStore,
      PhotoStore photoStore, SettingsStore settingsStore, RotationStore rotationStore,
      ZoomStore zoomStore, CaptureSettingsMapper captureSettingsMapper,
      PhotoCaptureLens photoCaptureLens) {
    this.cameraStore = cameraStore;
    this.photoStore = photoStore;
    this.settingsStore = settingsStore;
    this.rotationStore = rotationStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.photoCaptureLens = photoCaptureLens;
  }

  /**
   * Needs cameraStore.state().cameraDevice to be a usable device; it throws CameraAccessException
   * if it is not. The settings map is rebuilt for every result, not once per call.
   */
  public List<CaptureRequest> buildRequests(@NotNull List<TotalCaptureResult> results,
      @NotNull List<Surface> targets) throws CameraAccessException {
    List<CaptureRequest> requests = new ArrayList<>();
    for (int i = 0; i < results.size(); i++) {
      CaptureRequest.Builder builder = cameraStore.state().cameraDevice
          .createReprocessCaptureRequest(results.get(i));
      Map captureSettings = captureSettingsMapper.map(
          settingsStore.state().settings, photoCaptureLens);
      for (CaptureRequest.Key key : (Set<CaptureRequest.Key>) captureSettings.keySet()) {
        builder.set(key, captureSettings.get(key));
      }
      // These sets come after the mapped settings, so they win over any value the mapper produced
      // for the same key. For example, a mapped antibanding mode is always replaced by 50Hz here.
      builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
          CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
      // Orientation is computed from the sensor orientation, the current device orientation and
      // the lens facing, read at the time each request is built.
      builder.set(CaptureRequest.JPEG_ORIENTATION,
          RotationUtil.getJpegOrientation(cameraStore.getCurrentCapabilities().getSensorOrientation(),
              rotationStore.state().deviceOrientation,
              cameraStore.getCurrentCapabilities().getLensFacing()));
      PhotoSettingsValues.JpegQualityValues jpegQuality =
          settingsStore.getValueOf(Settings.JpegQuality.class);
      // The JPEG_QUALITY key holds a Byte, hence the cast of the int quality value.
      builder.set(CaptureRequest.JPEG_QUALITY, (byte) jpegQuality.getQuality());
      // Both triggers are forced to idle so these requests do not ask the device to start an
      // autofocus or precapture sequence.
      builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
      builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
      builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
      builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
          CaptureRequest.CONTROL_CAPTURE_INTENT_ZERO_SHUTTER_LAG);
      // Apply crop region produced by the zoom module
      Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(),
          zoomStore.state().currentZoom);
      builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
      // Every surface in targets is added to every request, so each reprocessed frame is sent to
      // all of them.
      targets.forEach(builder::addTarget);
      requests.add(builder.build());
    }
    return requests;
  }
}
