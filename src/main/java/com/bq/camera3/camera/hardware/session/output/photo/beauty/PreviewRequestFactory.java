/*
 * Builds the single preview request for the beauty path from the device's preview template, the
 * user settings mapped through the preview lens, a set of fixed control values and the current
 * zoom crop. Its only output target is the preview image reader, so preview frames from this
 * request go to that reader alone.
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
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PreviewRequestFactory {

    private final CameraStore cameraStore;
    private final BeautyStore beautyStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PreviewCaptureLens previewCaptureLens;

    public PreviewRequestFactory(final CameraStore cameraStore,
            final BeautyStore beautyStore,
            final SettingsStore settingsStore, final ZoomStore zoomStore,
            final CaptureSettingsMapper captureSettingsMapper,
            final PreviewCaptureLens previewCaptureLens) {
        this.cameraStore = cameraStore;
        this.beautyStore = beautyStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.previewCaptureLens = previewCaptureLens;
    }

    @NotNull
    public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {

        final CaptureRequest.Builder builder = cameraStore
                .state().cameraDevice
                .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        // The capture intent is set before the mapped settings, so a mapper entry for this key
        // would replace it, unlike the values set after the loop.
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest
                .CONTROL_CAPTURE_INTENT_PREVIEW);

        final Map<CaptureRequest.Key, Object> settings = captureSettingsMapper
                .map(settingsStore.state().settings, previewCaptureLens);
        for (final CaptureRequest.Key<?> sKey : settings.keySet()) {
            // Entries with a null key are skipped; every other mapped value is copied as is.
            if (sKey != null) {
                builder.set((CaptureRequest.Key<Object>) sKey, settings.get(sKey));
            }
        }

        // Set after the mapped settings, these win over mapper values for the same keys: AF and AE
        // precapture triggers stay idle and antibanding is fixed at 50 Hz.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);

        // Auto white balance is forced here, replacing any white balance mode the mapper produced.
        builder.set(CaptureRequest.CONTROL_AWB_MODE,
                CaptureRequest.CONTROL_AWB_MODE_AUTO);
        final Rect zoomRect = ZoomUtil.getZoomRect(
                cameraStore.getCurrentCapabilities(),
                zoomStore.state().currentZoom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

        // Needs a non-null preview image reader in BeautyStore state, else a NullPointerException;
        // createCaptureRequest above likewise needs a camera device in CameraStore state.
        builder.addTarget(beautyStore.state().imageReaderPreview.getSurface());
        return Collections.singletonList(builder);
    }

}
