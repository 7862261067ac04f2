/*
 * Exposes one camera's capabilities as properties that are read from the wrapped
 * CameraCapabilities2 the first time they are used and then cached by lazy. Some flags are built
 * from others: YUV reprocessing needs the device profile's low-light switch, the capability itself
 * and at least one YUV input size, and low-light support simply mirrors that result. Subclasses
 * can replace the open size lists and fps ranges, and the derived flags and getFpsRange then use
 * the replacements. getFpsRange merges all target fps ranges into one range that covers them.
 */
package com.bq.camera3.camera.hardware

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraMetadata
import android.util.Range
import android.util.Size
import com.bq.camera3.util.DeviceUtils

/**
 * Wrapper that implements [CameraInfo] interface over [CameraCapabilities2] object.
 *
 */
abstract class CameraCharacteristicsWrapper(
        override val cameraId: String,
        private val appCameraCharacteristics: CameraCapabilities2
) : CameraInfo {

    //region Camera features
    override val isFrontCamera: Boolean by lazy { appCameraCharacteristics.isFrontFacing() }
    override val isRearCamera: Boolean by lazy { appCameraCharacteristics.isBackFacing() }
    override val isRawCaptureSupported: Boolean by lazy { appCameraCharacteristics.supportsRaw() }
    override val isFlashAvailable: Boolean by lazy { appCameraCharacteristics.hasFlash() }
    override val isAfRegionSupported: Boolean by lazy { appCameraCharacteristics.supportsAfRegions() }
    override val isAeRegionSupported: Boolean by lazy { appCameraCharacteristics.supportsAeRegions() }
    override val isoRange: Range<Float> by lazy { appCameraCharacteristics.getSensitivityRange() }
    override val exposureCompensationRange: Range<Float> by lazy { appCameraCharacteristics.getExposureCompensationRange() }
    override val exposureTimeRange: Range<Float> by lazy { appCameraCharacteristics.getExposureTimeRange() }
    override val manualFocusRange: Range<Float> by lazy { appCameraCharacteristics.getFocusDistanceRange() }
    open val aeTargetFpsRanges: Array<Range<Int>> by lazy { appCameraCharacteristics.getTargetFpsRanges() }
    private val maxWhiteBalanceValue: Int by lazy { appCameraCharacteristics.getWhiteLevel() }
    override val sensorOrientation: Int by lazy { appCameraCharacteristics.getSensorOrientation() }
    override val activeArraySize: Rect by lazy { appCameraCharacteristics.getActiveArraySize() }
    private val minManualFocusValue: Float by lazy { appCameraCharacteristics.getMinimumFocusDistance() }
    private val maxManualFocusValue: Float by lazy { appCameraCharacteristics.getHyperfocalDistance() }
    /**
     * Sizes are asked for by the SurfaceTexture class rather than a pixel format, so they are the
     * sizes the camera can send to a preview texture.
     */
    override val previewSizes: List<Size> by lazy { appCameraCharacteristics.getOutputSizes(SurfaceTexture::class.java) }
    override val availableJpegPictureSizes: List<Size> by lazy { appCameraCharacteristics.getOutputSizes(ImageFormat.JPEG) }
    open val availableYuvPictureSizes: List<Size> by lazy { appCameraCharacteristics.getOutputSizes(ImageFormat.YUV_420_888) }
    open val availableRawPictureSizes: List<Size> by lazy { appCameraCharacteristics.getOutputSizes(ImageFormat.RAW_SENSOR) }
    open val availableYuvInputSizes: List<Size> by lazy { appCameraCharacteristics.getInputSizes(ImageFormat.YUV_420_888) }

    /**
     * The && chain short-circuits, so when the profile turns low light off, neither the capability
     * nor the input sizes are ever read; a subclass that overrides availableYuvInputSizes also
     * changes this result.
     */
    override val isYuvReprocessingSupported: Boolean by lazy { DeviceUtils.getDeviceProfile().lowLightEnabled && appCameraCharacteristics.supportsYuvReprocessing() && !availableYuvInputSizes.isEmpty() }
    val sceneModes: IntArray by lazy { appCameraCharacteristics.getAvailableSceneModes() }
    override val photoFlashModes: IntArray by lazy { appCameraCharacteristics.getAvailableAeModes() }
    override val videoFlashModes: IntArray by lazy { appCameraCharacteristics.getAvailableFlashModes() }
    override val videoStabilizationModes: IntArray by lazy { appCameraCharacteristics.getAvailableVideoStabilizationModes() }
    override val autoFocusModes: IntArray by lazy { appCameraCharacteristics.getAvailableAfModes() }
    /**
     * This getter reads isFrontCamera on every call and keeps no cache of its own, so the two can
     * never disagree.
     */
    override val isFrontFacing: Boolean get() = isFrontCamera
    override val isVideoStabilizationSupported: Boolean by lazy { videoStabilizationModes.contains(CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON) }
    /**
     * A minimum focus distance of 0 or below turns manual focus off.
     */
    override val isManualFocusSupported: Boolean by lazy { minManualFocusValue > 0f }
    override val isLowLightSupported: Boolean get() = isYuvReprocessingSupported

    //endregion


    override fun getFpsRange(): Range<Int> {
        var lower = 0
        var upper = 0

        for (r in aeTargetFpsRanges) {
            // Zero in either bound means no range has been taken yet, so the current range seeds
            // both bounds instead of being compared.
            if (lower == 0 || upper == 0) {
                lower = r.lower
                upper = r.upper
                continue
            }
            if (lower > r.lower) {
                lower = r.lower
            }
            if (upper < r.upper) {
                upper = r.upper
            }
        }
        return Range<Int>(lower, upper)
    }
}
