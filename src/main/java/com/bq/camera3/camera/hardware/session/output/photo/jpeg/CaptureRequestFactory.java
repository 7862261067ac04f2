/*
 * Builds the still-capture request for a JPEG photo from the current state of several stores. It
 * starts from the camera device's still-capture template, applies the mapped user settings, then
 * sets the triggers, orientation, quality, processing modes and zoom crop, and finally attaches
 * the output surfaces. Every store is read when buildRequests runs, so the request reflects the
 * camera, rotation, zoom and location state at that moment. A null camera device ends in a
 * NullPointerException, which JpegCaptureSession's capture catches.
 */
package com.bq.camera3.camera.hardware.session.output.photo.jpeg;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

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

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CaptureRequestFactory {

    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final LocationStore locationStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper settingsMapper;
    private final PhotoCaptureLens lens;

    public CaptureRequestFactory(CameraStore cameraStore,
                                 PhotoStore photoStore,
                                 LocationStore locationStore,
                                 RotationStore rotationStore,
                                 SettingsStore settingsStore,
                                 ZoomStore zoomStore,
                                 CaptureSettingsMapper settingsMapper,
                                 PhotoCaptureLens lens) {
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.zoomStore = zoomStore;
        this.settingsMapper = settingsMapper;
        this.lens = lens;
    }

    /**
     * Returns a one-element immutable list holding the builder rather than a built request, so the
     * caller still has to call build; a CameraAccessException from creating the request is passed
     * up.
     */
    @NotNull
    public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {
        CaptureRequest.Builder builder =
                cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

        Map<CaptureRequest.Key, Object> extraSettings =
                settingsMapper.map(settingsStore.state().settings, lens);

        // Mapped settings go in first, so the fixed values set below overwrite any key they share;
        // for example, a mapped antibanding mode is always replaced by the 50 Hz one.
        for (CaptureRequest.Key key : extraSettings.keySet()) {
            builder.set(key, extraSettings.get(key));
        }

        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);
        builder.set(CaptureRequest.JPEG_GPS_LOCATION, locationStore.getLocation());
        // Both triggers are set to idle so that this still request does not start a new autofocus
        // or precapture metering sequence.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        // The orientation written into the JPEG combines the sensor mounting angle, the device
        // orientation held by the rotation store and the display orientation, all read when the
        // request is built.
        builder.set(CaptureRequest.JPEG_ORIENTATION,
                RotationUtil.getJpegRotation(cameraStore.getCurrentCapabilities().getSensorOrientation(),
                        rotationStore.state().orientation,
                        cameraStore.getCurrentCapabilities().getDisplayOrientation()));

        PhotoSettingsValues.JpegQualityValues jpegQuality =
                settingsStore.getValueOf(Settings.JpegQuality.class);

        // JPEG_QUALITY takes a Byte, hence the narrowing cast; an int quality above 127 would wrap
        // to a negative value.
        builder.set(CaptureRequest.JPEG_QUALITY, (byte) jpegQuality.getQuality());
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY);
        builder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);

        // The crop region is computed from the capabilities and the current zoom level, so the
        // saved photo is cropped the way the zoom store describes.
        Rect zoom = ZoomUtil.getZoomRect(cameraStore.getCurrentCapabilities(), zoomStore.state().currentZoom);
        builder.set(CaptureRequest.SCALER_CROP_REGION, zoom);

        // The raw surface is added before the JPEG one; with DNG enabled the request has two
        // targets, which is why JpegCaptureSession then waits for two images.
        addSurfaceTargets(builder);

        builder.addTarget(photoStore.state().jpegImageReader.getSurface());

        return Collections.singletonList(builder);
    }

    /**
     * Adds the raw reader's surface only when DNG output is enabled; otherwise the request targets
     * just the JPEG reader.
     */
    private void addSurfaceTargets(CaptureRequest.Builder builder) {
        if (photoStore.isDngEnabled()) {
            builder.addTarget(photoStore.state().rawImageReader.getSurface());
        }
    }
}
