/*
 * Builds the repeating preview request for single-camera portrait mode. It creates a
 * preview-template request from the current camera device and copies in every setting the mapper
 * produces for the preview lens. It then overrides triggers, antibanding, white balance and
 * exposure with fixed values, sets the crop from the current zoom, and targets only the bokeh
 * store's preview ImageReader surface.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import timber.log.Timber;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PortraitRequestBuilder {
    private final CameraStore cameraStore;
    private final BokehSingleCameraStore bokehStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;

    private final CaptureSettingsMapper settingsMapper;
    private final PreviewCaptureLens previewLens;

    public PortraitRequestBuilder(CameraStore cameraStore,
                                  BokehSingleCameraStore bokehStore,
                                  SettingsStore settingsStore,
                                  ZoomStore zoomStore,
                                  CaptureSettingsMapper settingsMapper,
                                  PreviewCaptureLens previewLens ) {

        this.cameraStore = cameraStore;
        this.bokehStore = bokehStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.settingsMapper = settingsMapper;
        this.previewLens = previewLens;
    }

    @NotNull
    public List<CaptureRequest.Builder> buildPreviewRequests() throws CameraAccessException {
        // Capture requests
        CaptureRequest.Builder requestBuilder = cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

        requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);


        // Map all the settings
        Map<CaptureRequest.Key, Object> requests = settingsMapper.map(settingsStore.state().settings, previewLens);
        for (CaptureRequest.Key<Object> snapshotKey : requests.keySet()) {
            if (snapshotKey != null) {
                requestBuilder.set(snapshotKey, requests.get(snapshotKey));
            }
        }


        // Extra settings for capture
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);


        // Extra settings for preview
        requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

        // Exposure compensation is forced to 0 with auto exposure on, replacing any user value
        // from the mapper.
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

        // The crop region is derived from the current capabilities and the current zoom level, so
        // the preview crop follows the zoom store.
        Rect rect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);

        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);

        // The preview ImageReader's surface is the request's only output target.
        requestBuilder.addTarget(bokehStore.state().imageReaderPreview.getSurface());

        Timber.d("Single camera Bokeh preview CaptureRequestBuilder configured");

        // Collections.singletonList is immutable, so callers can read the builder but cannot add
        // or remove requests.
        return Collections.singletonList(requestBuilder);
    }
}
