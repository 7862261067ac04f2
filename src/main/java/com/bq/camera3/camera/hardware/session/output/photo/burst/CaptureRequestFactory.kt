/*
 * Builds the still-capture request used for each burst frame from the open camera device. The user
 * settings mapped by CaptureSettingsMapper are applied first. Fixed burst values follow, such as
 * low JPEG quality, idle AF/AE triggers, high-quality edge, noise and tonemap processing, and the
 * zoom crop region. Each request outputs to both the JPEG image reader and the preview surface.
 * JPEG orientation is left to setOrientation.
 */
package com.bq.camera3.camera.hardware.session.output.photo.burst

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.location.LocationStore
import com.bq.camera3.camera.preview.PreviewStore
import com.bq.camera3.camera.preview.zoom.ZoomStore
import com.bq.camera3.camera.preview.zoom.ZoomUtil
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues

/**
 * Creates [CaptureRequest] builders based on the current session and settings parameters
 */
class CaptureRequestFactory(private val cameraStore: CameraStore,
                            private val photoStore: PhotoStore,
                            private val locationStore: LocationStore,
                            private val settingsStore: SettingsStore,
                            private val zoomStore: ZoomStore,
                            private val previewStore: PreviewStore,
                            private val captureSettingsMapper: CaptureSettingsMapper,
                            private val photoCaptureLens: PhotoCaptureLens) {

    /**
     * Throws CameraAccessException when the device cannot create the request;
     * BurstCaptureController catches it and ends the burst.
     */
    @Throws(CameraAccessException::class)
    fun createRequests(): List<CaptureRequest.Builder> {
        val captureRequest = cameraStore.state().cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)

        // Mapped settings go in first, so any key also set below, such as antibanding, JPEG
        // quality or noise reduction, is overwritten by the fixed value.
        captureSettingsMapper.map(settingsStore.state().settings, photoCaptureLens)
                .forEach { k, v -> captureRequest.set(k, v) }

        // set various photo specific captureRequest settings
        captureRequest.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ)
        // Location is written into the JPEG's GPS tags.
        captureRequest.set(CaptureRequest.JPEG_GPS_LOCATION, locationStore.location)
        // Idle triggers keep each burst frame from starting a new autofocus or precapture metering
        // sequence.
        captureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)
        captureRequest.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE)

        // set photo quality
        captureRequest.set(CaptureRequest.JPEG_QUALITY, PhotoSettingsValues.JpegQualityValues.LOW.quality.toByte())
        captureRequest.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE)
        captureRequest.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)
        captureRequest.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
        captureRequest.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_HIGH_QUALITY)

        // The crop region follows the current zoom level, so burst frames are cropped to the zoom
        // in use when each request is built.
        val cropRegion = ZoomUtil.getZoomRect(cameraStore.currentCapabilities, zoomStore.state().currentZoom)
        captureRequest.set(CaptureRequest.SCALER_CROP_REGION, cropRegion)

        // Set Output
        val photoState = photoStore.state()
        val photoImageReader = photoState.jpegImageReader
        // Both surfaces must be among the session's configured outputs, or submitting the request
        // fails.
        captureRequest.addTarget(photoImageReader.surface)

        captureRequest.addTarget(previewStore.state().previewSurface)

        return listOf(captureRequest)
    }

    /**
     * Kept apart from createRequests because the controller computes orientation once per burst
     * and applies it to each new builder.
     */
    fun setOrientation(captureRequest: CaptureRequest.Builder, orientation: Int) {
        captureRequest.set(CaptureRequest.JPEG_ORIENTATION, orientation)
    }
}
