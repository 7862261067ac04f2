/*
 * Builds the single still-capture request for a bokeh photo from the live state of several stores.
 * buildRequests starts from the open camera device's still-capture template and copies in the
 * user's capture settings as mapped for the photo lens. It then sets a fixed block of keys
 * (antibanding, idle triggers, JPEG orientation and quality, high-quality processing, zoom crop)
 * and points the request at the snapshot image reader's surface. Nothing is cached, so the camera
 * device and the snapshot reader must already be in their stores' state when it is called.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BokehRequestBuilder {

    /**
     * Every collaborator is only read from, and the builder keeps no state of its own between
     * calls.
     */
    private final CaptureSettingsMapper captureSettingsMapper;
    private final BokehSingleCameraStore singleCameraStore;
    private final LocationStore locationStore;
    private final RotationStore rotationStore;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;
    private final PhotoCaptureLens photoCaptureLens;

    public BokehRequestBuilder(CameraStore cameraStore,
                               BokehSingleCameraStore singleCameraStore,
                               LocationStore locationStore,
                               RotationStore rotationStore,
                               SettingsStore settingsStore,
                               ZoomStore zoomStore,
                               CaptureSettingsMapper captureSettingsMapper,
                               PhotoCaptureLens photoCaptureLens) {
        this.cameraStore = cameraStore;
        this.singleCameraStore = singleCameraStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.photoCaptureLens = photoCaptureLens;
    }

    /**
     * Returns a fixed-size list holding exactly one builder: callers can set more keys on it but
     * cannot add or remove entries. CameraAccessException from createCaptureRequest propagates
     * unchanged.
     */
    @NotNull
    public List<CaptureRequest.Builder> buildRequests()
            throws CameraAccessException {
        CameraState cameraState = cameraStore.state();
        final CaptureRequest.Builder builder = cameraState.cameraDevice
                .createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        // Apply the user's capture settings mapped for the photo lens
        Map map = captureSettingsMapper.map(
                settingsStore.state().settings, photoCaptureLens);
        // The mapper returns a raw map, so each key is cast unchecked and its value is passed
        // through as-is. Later set calls replace earlier ones, so any key the mapper also supplies
        // among those below ends up with the fixed value.
        for (CaptureRequest.Key key : (Set<CaptureRequest.Key>) map.keySet()) {
            builder.set(key, map.get(key));
        }

        // Antibanding is forced to 50 Hz whatever the settings map contained.
        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ);

        builder.set(CaptureRequest.JPEG_GPS_LOCATION, locationStore.getLocation());
        // Both triggers are set to idle so this still capture does not start a new autofocus scan
        // or precapture metering sequence.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        int jpegOrientation = RotationUtil.getJpegOrientation(cameraStore.getCurrentCapabilities().getSensorOrientation(),
                rotationStore.state().orientation, cameraStore.getCurrentCapabilities().getLensFacing());
        builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);

        PhotoSettingsValues.JpegQualityValues jpegQuality = settingsStore.getValueOf(Settings.JpegQuality.class);
        // JPEG_QUALITY takes a Byte and the cast keeps only the low eight bits, so a quality such
        // as 95 passes unchanged only while the value stays within byte range.
        builder.set(CaptureRequest.JPEG_QUALITY, (byte)jpegQuality.getQuality());

        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);

        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);

        // The crop region follows the current zoom level, so the still uses the same field of view
        // as the zoom currently set.
        Rect zoomRect = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);

        // The snapshot image reader is the only target, and its surface is read from the bokeh
        // store state at this point.
        builder.addTarget(singleCameraStore.state().imageReaderSnapshot.getSurface());
        return Collections.singletonList(builder);
    }
}
