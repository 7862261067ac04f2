/*
 * Builds the single still-capture request used for panorama frames. It starts from the device's
 * still template, applies the user settings mapped through the panorama lens, then forces a fixed
 * set of auto-focus and auto-exposure controls. The request writes both to the panorama image
 * reader and to the preview surface.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PanoramaCaptureLens;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import dagger.Lazy;

import org.jetbrains.annotations.NotNull;

public class PanoramaRequestBuilder {

    private final CameraStore cameraStore;
    /**
     * These two stores are resolved only when createRequests runs, so each store's surface must
     * exist by then.
     */
    private final Lazy<PreviewStore> previewStoreProvider;
    private final SettingsStore settingsStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PanoramaCaptureLens panoramaCaptureLens;
    private final Lazy<PanoramaStore> panoramaStoreProvider;

    public PanoramaRequestBuilder(CameraStore cameraStore,
            Lazy<PanoramaStore> panoramaStoreProvider,
            Lazy<PreviewStore> previewStoreProvider,
            SettingsStore settingsStore,
            CaptureSettingsMapper captureSettingsMapper,
            PanoramaCaptureLens panoramaCaptureLens) {

        this.cameraStore = cameraStore;
        this.panoramaStoreProvider = panoramaStoreProvider;
        this.previewStoreProvider = previewStoreProvider;
        this.settingsStore = settingsStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.panoramaCaptureLens = panoramaCaptureLens;
    }

    @NotNull
    public List<CaptureRequest.Builder> createRequests() throws CameraAccessException {
        // The camera device must already be open, otherwise the camera store's state has no device
        // to create the request from.
        CaptureRequest.Builder requestBuilder = cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        SettingsState settingsState = settingsStore.state();
        Map<CaptureRequest.Key, Object> map = captureSettingsMapper.map(settingsState.settings, panoramaCaptureLens);
        // The cast is unchecked: each mapped value must match the type of its key, or the camera
        // framework will reject the value.
        for (CaptureRequest.Key<?> key : map.keySet()) {
            requestBuilder.set((CaptureRequest.Key<Object>) key, map.get(key));
        }
        // These fixed values are set after the mapped settings, so they overwrite any value the
        // mapper gave for the same keys.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // Frames go to both the reader and the preview, so the preview keeps updating while the
        // panorama captures.
        requestBuilder.addTarget(panoramaStoreProvider.get().state().imageReader.getSurface());
        requestBuilder.addTarget(previewStoreProvider.get().state().previewSurface);
        // The list returned is immutable and always holds exactly one builder.
        return Collections.singletonList(requestBuilder);
    }
}
