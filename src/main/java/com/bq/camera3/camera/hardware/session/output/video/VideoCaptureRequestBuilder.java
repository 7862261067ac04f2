/*
 * Builds the single camera2 capture request used while recording video. It starts from the RECORD
 * template and copies in every request key that CaptureSettingsMapper derives from the current
 * settings and the video lens. It then sets fixed trigger, intent, antibanding, white balance,
 * exposure compensation and AE mode values, which override any mapped value for the same key. It
 * also applies the zoom crop outside slow motion, and targets both the preview surface and the
 * video controller's surface. The video and preview stores are held as Lazy and resolved only when
 * the request is built.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens;

import dagger.Lazy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VideoCaptureRequestBuilder {

  private final CameraStore cameraStore;
  private final Lazy<VideoStore> videoStoreProvider;
  private final Lazy<PreviewStore> previewStoreProvider;
  private final SettingsStore settingsStore;
  private final ZoomStore zoomStore;
  private final CaptureSettingsMapper captureSettingsMapper;
  private final VideoCaptureLens videoCaptureLens;

  public VideoCaptureRequestBuilder(CameraStore cameraStore,
                                    Lazy<VideoStore> videoStoreProvider,
                                    Lazy<PreviewStore> previewStoreProvider,
                                    SettingsStore settingsStore,
                                    ZoomStore zoomStore,
                                    CaptureSettingsMapper captureSettingsMapper,
                                    VideoCaptureLens videoCaptureLens) {
    this.cameraStore = cameraStore;
    this.videoStoreProvider = videoStoreProvider;
    this.previewStoreProvider = previewStoreProvider;
    this.settingsStore = settingsStore;
    this.zoomStore = zoomStore;
    this.captureSettingsMapper = captureSettingsMapper;
    this.videoCaptureLens = videoCaptureLens;
  }

  @NotNull
  public List<CaptureRequest.Builder> buildCaptureRequests() throws CameraAccessException {
    // Needs an open cameraDevice in the camera state; createCaptureRequest may throw
    // CameraAccessException, which propagates.
    CaptureRequest.Builder builder = cameraStore.state().cameraDevice
        .createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

    // common settings
    Map<CaptureRequest.Key, Object> settings = captureSettingsMapper
        .map(settingsStore.state().settings, videoCaptureLens);
    // The unchecked cast is needed because the map's keys are raw; each value is stored under its
    // own key unchanged.
    for (CaptureRequest.Key<?> key : settings.keySet()) {
      builder.set((CaptureRequest.Key<Object>) key, settings.get(key));
    }

    // idle triggers and video record intent
    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    // These idle triggers ensure that building the request starts neither a focus nor a precapture
    // sequence.
    builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);

    // Manual changes
    builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
    builder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);    
    builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

    // camera mode
    if (!settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)) {
      Rect scalerCropRegion = ZoomUtil
          .getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
      builder.set(CaptureRequest.SCALER_CROP_REGION, scalerCropRegion);
    }

    // Lazy.get() resolves the stores here; both surfaces must already exist, or addTarget gets a
    // null surface.
    builder.addTarget(previewStoreProvider.get().state().previewSurface);
    builder.addTarget(videoStoreProvider.get().getVideoController().getSurface());

    // The returned list is immutable and holds exactly one builder.
    return Collections.singletonList(builder);
  }

}
