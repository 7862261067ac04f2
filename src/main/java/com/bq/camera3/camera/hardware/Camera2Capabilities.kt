/*
 * Answers what one camera device can do by reading its CameraCharacteristics and exposing flags,
 * ranges, formats and sizes through the CameraCapabilities interface. Most values are computed
 * once, on first read, with lazy and then cached. The getters built on them are recomputed on
 * every read but only combine cached values. JPEG, YUV and raw sizes are kept in maps keyed by
 * CameraFormatValues, and the ratio checks and sizesByFormat read the JPEG map. Many size and mode
 * queries pass straight to the default bodies of CameraCapabilities.
 */
package com.bq.camera3.camera.hardware

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.util.Range
import android.util.Size
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.FOUR_THREE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.SIXTEEN_NINE

/**
 * The characteristics go both to the wrapper base class and into the lazy blocks below, which read
 * keys straight from them.
 */
class Camera2Capabilities(cameraId: String, cameraCharacteristics: CameraCharacteristics) :
    CameraCharacteristicsWrapper(cameraId, Camera2Capabilities2(cameraCharacteristics)), CameraCapabilities {

    /**
     * True only when pictureSizes has a FOUR_THREE entry holding at least one size; the !! runs
     * only after containsKey has passed.
     */
    override fun isFourThreeSupported() = pictureSizes.containsKey(FOUR_THREE) && pictureSizes[FOUR_THREE]!!.isNotEmpty()

    override fun isSixteenNineSupported() = pictureSizes.containsKey(SIXTEEN_NINE) && pictureSizes[SIXTEEN_NINE]!!.isNotEmpty()

    override val isEighteenNineDisplay get() = pictureSizes.containsKey(EIGHTEEN_NINE) && pictureSizes[EIGHTEEN_NINE]!!.isNotEmpty()

    // A range with a zero bound means the control is not available
    override val isFlashSupported2: Boolean by lazy { cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false }

    /**
     * Supported only when neither bound of whiteBalanceRange is 0, so a 0..0 range reads as
     * unsupported.
     */
    override fun isManualWhiteBalanceSupported() = (whiteBalanceRange.lower != 0f) && (whiteBalanceRange.upper != 0f)

    override val isHdrSceneSupported get() = (isoRange.lower != 0f) && (isoRange.upper != 0f)

    /**
     * A camera that lists no capabilities falls back to an empty array, which gives false.
     */
    override val isManualExposureSupported: Boolean by lazy {
        (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: intArrayOf())
                .contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)
    }

    override fun isExposureCompensationSupported() = (exposureCompensationRange.lower != 0f) && (exposureCompensationRange.upper != 0f)

    /**
     * Null without any lookup when the key constant itself is null; otherwise whatever the camera
     * reports for that key, which may also be null.
     */
    override val exposureTimes: LongArray? by lazy { CameraCapabilities.LONG_EXPOSURE_TIME_RANGE_KEY?.let { cameraCharacteristics.get(it) } }

    /**
     * Built once, on first read, from the JPEG size list; isFourThreeSupported and the other ratio
     * checks read this map.
     */
    override val pictureSizes: Map<CameraFormatValues, List<Size>> by lazy { buildSizesByFormat(availableJpegPictureSizes) }

    val yuvOutputSizes: Map<CameraFormatValues, List<Size>> by lazy { buildSizesByFormat(availableYuvPictureSizes) }

    val rawOutputSizes: Map<CameraFormatValues, List<Size>> by lazy { buildSizesByFormat(availableRawPictureSizes) }

    /**
     * Null when the camera lists no YUV input size.
     */
    val yuvInputSize: Size? by lazy { availableYuvInputSizes.firstOrNull() }

    // The YUV input size, or the first YUV output size on a camera that lists no input size
    override val yuvSize: Size get() = yuvInputSize ?: availableYuvPictureSizes[0]

    /**
     * Needs at least one raw size; on an empty list the [0] read throws.
     */
    override val rawSize: Size get() = availableRawPictureSizes[0]

    override val fourThreeHeights: List<Int> by lazy { getHeightsForFormat(FOUR_THREE) }

    override val sixteenNineHeights: List<Int> by lazy { getHeightsForFormat(SIXTEEN_NINE) }

    override val eighteenNineHeights: List<Int> by lazy { getHeightsForFormat(EIGHTEEN_NINE) }

    /**
     * Checks only that the key constant exists, not any value this camera reports.
     */
    override val isHdrSupported: Boolean by lazy { CameraCapabilities.SENSOR_IS_HDR_SCENE != null }

    val resolutionAndFpsList: Map<Size, Range<Int>> by lazy { fpsRangesBySize }

    val resolutionAndFpsValuesForSlowMotion: Map<Int, Size> by lazy { getSizesByFps() }

    override val exposureTimeValues: Array<String> by lazy { getExposureTimeEntries() }

    override val whiteBalanceRange: Range<Float> by lazy { getWhiteBalanceTemperatureRange() }

    /**
     * Each explicit super<CameraCapabilities> call picks the interface's default body for that
     * query.
     */
    override fun findSizeByMaxHeight(maxHeight: Int) = super<CameraCapabilities>.findSizeByMaxHeight(maxHeight)

    override fun findClosestSizeForFormat(cameraFormat: CameraFormatValues, resolution: String) =
        super<CameraCapabilities>.findClosestSizeForFormat(cameraFormat, resolution)

    override fun findClosestSize(resolution: String, sizeList: List<Size>) = super<CameraCapabilities>.findClosestSize(resolution, sizeList)

    /**
     * getValue throws when the format has no entry, unlike the containsKey checks above.
     */
    fun getSizesForFormat(cameraFormat: CameraFormatValues) = pictureSizes.getValue(cameraFormat)

    override fun filterSizesByResolutions(sizes: List<Size>, desiredResolutions: IntArray) =
        super<CameraCapabilities>.filterSizesByResolutions(sizes, desiredResolutions)

    override fun isFpsSupported(fps: Int, quality: Size) = super<CameraCapabilities>.isFpsSupported(fps, quality)

    override fun isResolutionSupported(value: CameraResolutionValues, cameraFormatValues: CameraFormatValues) =
        super<CameraCapabilities>.isResolutionSupported(value, cameraFormatValues)

    override fun findClosestPreviewSize(cameraFormat: CameraFormatValues, resolution: String) =
        super<CameraCapabilities>.findClosestPreviewSize(cameraFormat, resolution)

    override fun isSceneModeSupported(sceneMode: Int) = super<CameraCapabilities>.isSceneModeSupported(sceneMode)

    override fun isFlashModeSupported(flashMode: Int) = super<CameraCapabilities>.isFlashModeSupported(flashMode)

    override fun isEdgeModeSupported(edgeMode: Int) = super<CameraCapabilities>.isEdgeModeSupported(edgeMode)

    override val defaultPictureSize get() = getLargestFourThreeSize()

    fun getDefaultVideoSize() = getLargestSixteenNineSizeUpTo4K()

    /**
     * With no max digital zoom reported, zoomRange is 1..1 and this is false.
     */
    override val isSmoothZoomSupported get() = zoomRange.upper > 1f

    override val previewSizes2: Map<CameraFormatValues, List<Size>> by lazy {
        // Preview sizes grouped by their ratio rounded to one decimal, as in buildSizesByFormat
        previewSizes.groupBy { Math.round(it.width.toFloat() / it.height * 10.0) / 10.0 }
                .let { byRatio ->
                    mapOf(FOUR_THREE to byRatio[Math.round(4.0 / 3.0 * 10) / 10.0].orEmpty(),
                          SIXTEEN_NINE to byRatio[Math.round(16.0 / 9.0 * 10) / 10.0].orEmpty(),
                          EIGHTEEN_NINE to byRatio[Math.round(18.0 / 9.0 * 10) / 10.0].orEmpty())
                }
    }

    override val sizesByFormat: Map<CameraFormatValues, List<Size>> get() = pictureSizes

    /**
     * Supported when any listed face detect mode is other than OFF; a missing key gives false.
     */
    override val isFaceDetectionSupported: Boolean by lazy {
        (cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) ?: intArrayOf())
                .any { it != CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF }
    }

    override val isVideoStabilizationSupported2: Boolean get() = isVideoStabilizationSupported

    override val isManualFocusSupported2: Boolean get() = isManualFocusSupported

    override val isOisSupported: Boolean by lazy {
        (cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) ?: intArrayOf())
                .contains(CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON)
    }

    override val isSlowMotionSupported: Boolean by lazy {
        (cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: intArrayOf())
                .contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO)
    }

    override val zoomRange: Range<Float> by lazy {
        // The lower bound is always 1; a missing max zoom key collapses the range to 1..1.
        Range(1f, cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f)
    }

    // No apertures listed gives 0..0, which reads as not available
    override val apertureRange: Range<Float> by lazy {
        val apertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES) ?: floatArrayOf()
        // The !! on min and max runs only on a non-empty array.
        if (apertures.isEmpty()) Range(0f, 0f) else Range(apertures.min()!!, apertures.max()!!)
    }

    /**
     * Null when the camera reports no stream configuration map; outputFormats then falls back to
     * an empty array.
     */
    private val streamMap by lazy { cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) }

    override val outputFormats: IntArray by lazy { streamMap?.outputFormats ?: intArrayOf() }

    override val rawFormats: IntArray by lazy {
        // Keeps only the raw formats among the output formats, in their reported order.
        outputFormats.filter { it == ImageFormat.RAW_SENSOR || it == ImageFormat.RAW10 || it == ImageFormat.RAW12 || it == ImageFormat.RAW_PRIVATE }.toIntArray()
    }

    override val yuvFormats: IntArray by lazy {
        outputFormats.filter { it == ImageFormat.YUV_420_888 || it == ImageFormat.NV21 || it == ImageFormat.YV12 }.toIntArray()
    }

    // High-speed sizes are only offered for the PRIVATE format
    override val highSpeedFormats: IntArray by lazy {
        if (isSlowMotionSupported) intArrayOf(ImageFormat.PRIVATE) else intArrayOf()
    }

    /**
     * A camera that does not report its facing is treated as back-facing.
     */
    override val lensFacing: Int by lazy { cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) ?: CameraMetadata.LENS_FACING_BACK }

    override val edgeModes: IntArray by lazy { cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) ?: intArrayOf() }

    /**
     * AF lock counts as supported when any AF mode other than OFF is listed.
     */
    override val isAfLockSupported: Boolean by lazy { autoFocusModes.any { it != CameraMetadata.CONTROL_AF_MODE_OFF } }

    override val isAeLockSupported: Boolean by lazy { cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE) ?: false }
}
