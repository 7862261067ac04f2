/*
 * Builds the camera2 request for a JPEG still taken through the video snapshot template. It copies
 * every key that CaptureSettingsMapper derives from the current settings and the video capture
 * lens, then forces a fixed set of control values. It adds orientation, quality and crop values
 * read from the rotation, settings and zoom stores, and it targets the JPEG ImageReader held in
 * the VideoStore state.
 */
package com.bq.camera3.camera.hardware.session.output.photo.snapshot;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import dagger.Lazy;

public class SnapshotRequestBuilder {

    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    /**
     * A Lazy, so the VideoStore is first obtained on the first buildRequests call rather than at
     * construction.
     */
    private final Lazy<VideoStore> videoStoreProvider;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final VideoCaptureLens videoCaptureLens;

    public SnapshotRequestBuilder(CameraStore cameraStore, RotationStore rotationStore,
        SettingsStore settingsStore, Lazy<VideoStore> videoStoreProvider,
        ZoomStore zoomStore, CaptureSettingsMapper captureSettingsMapper,
        VideoCaptureLens videoCaptureLens) {
        this.cameraStore = cameraStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.videoStoreProvider = videoStoreProvider;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.videoCaptureLens = videoCaptureLens;
    }

    /**
     * Needs a camera device in CameraStore and a jpegImageReader in the video state; if either is
     * null, a NullPointerException is thrown. A CameraAccessException from createCaptureRequest
     * passes to the caller.
     */
    @NotNull
    public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {

        CaptureRequest.Builder request = cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_VIDEO_SNAPSHOT);

        Map<CaptureRequest.Key, Object> captureRequestValues = captureSettingsMapper.map(settingsStore.state().settings, videoCaptureLens);

        // Mapped values are applied first, so the explicit sets below replace any mapped value for
        // the same key.
        for (CaptureRequest.Key key : captureRequestValues.keySet()) {
            request.set(key, captureRequestValues.get(key));
        }

        // Both triggers are idle, so this request starts no autofocus scan and no precapture
        // sequence.
        request.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        request.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        request.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        request.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        request.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

        request.set(CaptureRequest.SENSOR_SENSITIVITY, 0);
        request.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);

        // Orientation comes from RotationUtil, which combines the sensor orientation, the current
        // device orientation and the lens facing.
        request.set(CaptureRequest.JPEG_ORIENTATION,
            RotationUtil.getJpegOrientation(
                cameraStore.getCurrentCapabilities().getSensorOrientation(),
                rotationStore.state().deviceOrientation, cameraStore.getCurrentCapabilities().getLensFacing()));

        PhotoSettingsValues.JpegQualityValues quality = settingsStore.getValueOf(Settings.JpegQuality.class);
        // JPEG_QUALITY takes a Byte, so the quality value is cast down before it is set.
        request.set(CaptureRequest.JPEG_QUALITY, (byte) quality.getQuality());
        request.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata.CONTROL_CAPTURE_INTENT_VIDEO_SNAPSHOT);

        // The crop rectangle comes from the current capabilities and the zoom level held in
        // ZoomStore.
        Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
        request.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

        // The only target surface, so the image reaches just that reader.
        request.addTarget(videoStoreProvider.get().state().jpegImageReader.getSurface());

        // An immutable one-element list; SnapshotCapture uses its first entry.
        return Collections.singletonList(request);
    }
}
