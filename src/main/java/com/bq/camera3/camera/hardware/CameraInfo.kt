/*
 * Read-only contract for one camera's static hardware facts: its identity, facing, supported
 * features, control ranges, sizes and format lists, with the fps range given through a method.
 */
package com.bq.camera3.camera.hardware

import android.graphics.Rect
import android.util.Range
import android.util.Size

interface CameraInfo {
    val cameraId: String
    val isFlashAvailable: Boolean
    val isVideoStabilizationSupported: Boolean
    val isOisSupported: Boolean
    val isManualFocusSupported: Boolean
    val isSlowMotionSupported: Boolean
    val isFrontFacing: Boolean
    val isLowLightSupported: Boolean
    /**
     * Camera2Capabilities treats a 0 bound in these ranges as unsupported: isoRange gates
     * isHdrSceneSupported and exposureCompensationRange gates isExposureCompensationSupported.
     */
    val isoRange: Range<Float>
    val exposureCompensationRange: Range<Float>
    val zoomRange: Range<Float>
    val apertureRange: Range<Float>
    val sensorOrientation: Int
    val activeArraySize: Rect
    val previewSizes: List<Size>
    /**
     * Camera2Capabilities groups these JPEG sizes by format into pictureSizes.
     */
    val availableJpegPictureSizes: List<Size>
    val outputFormats: IntArray
    val rawFormats: IntArray
    fun getFpsRange(): Range<Int>
    val yuvFormats: IntArray
    val highSpeedFormats: IntArray
    val isFrontCamera: Boolean
    val isRearCamera: Boolean
    val isRawCaptureSupported: Boolean
    val isAfRegionSupported: Boolean
    val isAeRegionSupported: Boolean
    val exposureTimeRange: Range<Float>
    val manualFocusRange: Range<Float>
    val isYuvReprocessingSupported: Boolean
    val photoFlashModes: IntArray
    val videoFlashModes: IntArray
    val videoStabilizationModes: IntArray
    val autoFocusModes: IntArray
}
