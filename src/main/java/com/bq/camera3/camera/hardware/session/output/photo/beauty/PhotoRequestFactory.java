/*
 * Builds the single still-capture request for the beauty photo path. It starts from the device's
 * still-capture template, copies in the user settings mapped for photo capture, then forces fixed
 * control, quality and zoom values, and sends the output only to the snapshot image reader. The
 * result is a one-element list of builders that the caller still has to build and submit.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhotoRequestFactory {

    private final CameraStore cameraStore;
    private final BeautyStore beautyStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PhotoCaptureLens photoCaptureLens;

    public PhotoRequestFactory(final CameraStore cameraStore,
            final BeautyStore beautyStore,
            final SettingsStore settingsStore, final ZoomStore zoomStore,
            final CaptureSettingsMapper captureSettingsMapper,
            final PhotoCaptureLens photoCaptureLens) {
        this.cameraStore = cameraStore;
        this.beautyStore = beautyStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.photoCaptureLens = photoCaptureLens;
    }

    @NotNull
    public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {

        final CaptureRequest.Builder builder = cameraStore
                .state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

        final Map<CaptureRequest.Key, Object> settings = captureSettingsMapper
                .map(settingsStore.state().settings, photoCaptureLens);
        // Each mapped setting is copied unchanged; the raw keys are cast to Key<Object> so any
        // value type can be passed to set.
        for (final CaptureRequest.Key<?> sKey : settings.keySet()) {
            final Object o = settings.get(sKey);
            builder.set((CaptureRequest.Key<Object>) sKey, o);
        }

        // These are set after the mapped settings, so they replace any value the mapper gave for
        // the same key: a mapped antibanding mode becomes 50 Hz, and AF and AE precapture triggers
        // stay idle.
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        builder.set(CaptureRequest.EDGE_MODE,
                CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE,
                CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);

        // The crop region is derived from the current capabilities and the zoom level read at the
        // moment this method runs.
        final Rect zoomRect = ZoomUtil.getZoomRect(
                cameraStore.getCurrentCapabilities(),
                zoomStore.state().currentZoom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

        builder.addTarget(beautyStore.state().imageReaderSnapshot.getSurface());
        return Collections.singletonList(builder);
    }

}
