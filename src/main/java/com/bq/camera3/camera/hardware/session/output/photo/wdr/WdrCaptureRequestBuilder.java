/*
 * Turns the capture results of earlier zero-shutter-lag frames into reprocess requests for the
 * open camera device. Each request starts from the device's reprocess builder for one result. It
 * then takes the settings CaptureSettingsMapper derives from the current settings. Last, it forces
 * a fixed set of keys: antibanding, JPEG orientation and quality, AF trigger, edge mode, capture
 * intent and zoom crop. Camera, rotation, settings and zoom state are read when the method runs,
 * so each call reflects the stores at that moment.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.location.LocationStore;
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

import org.jetbrains.annotations.NotNull;

import static android.hardware.camera2.CaptureRequest.*;

public class WdrCaptureRequestBuilder {

    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final LocationStore locationStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PhotoCaptureLens photoCaptureLens;

    /**
     * Only keeps the stores and helpers; nothing is read from them until createReprocessRequests
     * runs.
     */
    public WdrCaptureRequestBuilder(CameraStore cameraStore, PhotoStore photoStore, LocationStore locationStore,
                                    RotationStore rotationStore, SettingsStore settingsStore, ZoomStore zoomStore,
                                    CaptureSettingsMapper captureSettingsMapper, PhotoCaptureLens photoCaptureLens) {
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.photoCaptureLens = photoCaptureLens;
    }

    /**
     * Returns one request per entry of results, in the same order, and each request targets every
     * given surface. An empty results list gives an empty list, and CameraAccessException from the
     * device goes to the caller.
     */
    public
    @NotNull
    List<CaptureRequest> createReprocessRequests(@NotNull List<TotalCaptureResult> results,
                                                 @NotNull List<Surface> surfaces) throws CameraAccessException {
        List<CaptureRequest> requests = new ArrayList<>();

        for (int i = 0; i < results.size(); i++) {
            // The reprocess builder is seeded from this frame's capture result, so its metadata is
            // the base that everything below is written over.
            CaptureRequest.Builder builder = cameraStore.state().cameraDevice.createReprocessCaptureRequest(results.get(i));

            // Mapped settings go in first so that each explicit set below wins for the same key;
            // the unchecked cast is needed because the map mixes keys of different value types.
            Map<CaptureRequest.Key, Object> values = captureSettingsMapper.map(settingsStore.state().settings, photoCaptureLens);
            for (CaptureRequest.Key<?> key : values.keySet()) {
                //noinspection unchecked
                builder.set((CaptureRequest.Key<Object>) key, values.get(key));
            }

            builder.set(CONTROL_AE_ANTIBANDING_MODE, CONTROL_AE_ANTIBANDING_MODE_50HZ);
            // Orientation uses the current camera's capabilities and the device orientation at the
            // moment the request is built, not when the frame was shot.
            int jpegOrientation = RotationUtil.getJpegOrientation(
                    cameraStore.getCurrentCapabilities().getSensorOrientation(),
                    rotationStore.state().orientation,
                    cameraStore.getCurrentCapabilities().getLensFacing());
            builder.set(JPEG_ORIENTATION, jpegOrientation);

            PhotoSettingsValues.JpegQualityValues jpegQualityValues = settingsStore.getValueOf(Settings.JpegQuality.class);
            // Narrowed to a byte because JPEG_QUALITY takes a Byte value.
            builder.set(JPEG_QUALITY, (byte) jpegQualityValues.getQuality());

            // The AF trigger is held idle so the reprocess request does not start a focus scan.
            builder.set(CONTROL_AF_TRIGGER, CONTROL_AF_TRIGGER_IDLE);
            builder.set(CONTROL_AE_PRECAPTURE_TRIGGER, CONTROL_AF_TRIGGER_IDLE);
            builder.set(EDGE_MODE, EDGE_MODE_HIGH_QUALITY);

            // Marks the request as reprocessing a frame that was already captured.
            builder.set(CONTROL_CAPTURE_INTENT, CONTROL_CAPTURE_INTENT_ZERO_SHUTTER_LAG);

            // The crop follows the zoom level held in ZoomStore when the request is built.
            Rect zoom = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
            builder.set(SCALER_CROP_REGION, zoom);

            surfaces.forEach(builder::addTarget);
            requests.add(builder.build());
        }
        return requests;
    }

}
