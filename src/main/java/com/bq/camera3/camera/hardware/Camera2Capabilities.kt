package com.bq.camera3.camera.hardware

import android.hardware.camera2.CameraCharacteristics
import android.util.Range
import android.util.Size
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.FOUR_THREE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.SIXTEEN_NINE

class Camera2Capabilities(cameraId: String, cameraCharacteristics: CameraCharacteristics) :
    CameraCharacteristicsWrapper(cameraId, CameraCapabilities2(cameraCharacteristics)), CameraCapabilities {

    /**
     * The containsKey check keeps the !! from throwing, and a format that is present with an empty
     * size list still counts as unsupported.
     */
    override fun isFourThreeSupported() = jpegOutputSizes.containsKey(FOUR_THREE) && jpegOutputSizes[FOUR_THREE]!!.isNotEmpty()

    override fun isSixteenNineSupported() = jpegOutputSizes.containsKey(SIXTEEN_NINE) && jpegOutputSizes[SIXTEEN_NINE]!!.isNotEmpty()

    override fun isEighteenNineDisplay() = jpegOutputSizes.containsKey(EIGHTEEN_NINE) && jpegOutputSizes[EIGHTEEN_NINE]!!.isNotEmpty()

    // A range with a zero bound means the control is not available
    override fun isFlashSupported() = (apertureRange.lower != 0f) && (apertureRange.upper != 0f)

    override fun isManualWhiteBalanceSupported() = (whiteBalanceRange.lower != 0f) && (whiteBalanceRange.upper != 0f)

    override fun isHdrSceneSupported() = (isoRange.lower != 0f) && (isoRange.upper != 0f)

    override fun isManualExposureSupported() = (zoomRange.lower != 0f) && (zoomRange.upper != 0f)

    override fun isExposureCompensationSupported() = (exposureCompensationRange.lower != 0f) && (exposureCompensationRange.upper != 0f)

    /**
     * This is read from the characteristics once, on first access, and is null when the key is not
     * reported.
     */
    override val longExposureTimeRange: LongArray? by lazy { cameraCharacteristics.get(CameraCapabilities.CapabilityKeys.longExposureTimeRangeKey()) }

    /**
     * Sizes are grouped once and cached, so the three aspect-ratio checks above all read the same
     * map.
     */
    override val jpegOutputSizes: Map<CameraFormatValues, List<Size>> by lazy { groupSizesByFormat(availableJpegPictureSizes) }

    override val yuvOutputSizes: Map<CameraFormatValues, List<Size>> by lazy { groupSizesByFormat(availableYuvPictureSizes) }

    override val rawOutputSizes: Map<CameraFormatValues, List<Size>> by lazy { groupSizesByFormat(availableRawPictureSizes) }

    /**
     * This is null when no YUV input sizes are listed; otherwise it is the first listed size, with
     * no ordering applied here.
     */
    override val yuvInputSize: Size? by lazy { availableYuvInputSizes.firstOrNull() }

    override val resolutionListFourThree: List<Int> by lazy { getFpsValuesForFormat(FOUR_THREE) }

    override val resolutionListSixteenNine: List<Int> by lazy { getFpsValuesForFormat(SIXTEEN_NINE) }

    override val resolutionListEighteenNine: List<Int> by lazy { getFpsValuesForFormat(EIGHTEEN_NINE) }

    /**
     * This is true whenever getHdrAvailability() returns non-null, whatever the characteristics
     * passed to this camera.
     */
    override val isAutoHdrSupported: Boolean by lazy { CameraCapabilities.CapabilityKeys.getHdrAvailability() != null }

    /**
     * Like the other lazy members, this is computed at most once per instance, so later reads
     * never see updated characteristics.
     */
    override val resolutionAndFpsList: Map<Size, Range<Int>> by lazy { computeFpsRangesBySize() }

    override val resolutionAndFpsValuesForSlowMotion: Map<Int, Size> by lazy { computeSlowMotionSizes() }

    override val exposureTimeValues: Array<String> by lazy { getExposureTimeEntries() }

    override val whiteBalanceRange: Range<Float> by lazy { getWhiteBalanceTemperatureRange() }

    /**
     * These overrides only forward to CameraCharacteristicsWrapper, so the CameraCapabilities
     * members use the wrapper's implementations.
     */
    override fun findSizeByMaxHeight(maxHeight: Int) = super.findSizeByMaxHeight(maxHeight)

    override fun findClosestSizeForFormat(cameraFormat: CameraFormatValues, resolution: String) =
        super.findClosestSizeForFormat(cameraFormat, resolution)

    override fun findClosestSize(resolution: String, sizeList: List<Size>) = super.findClosestSize(resolution, sizeList)

    override fun getSizesForFormat(cameraFormat: CameraFormatValues) = super.getSizesForFormat(cameraFormat)

    override fun filterSizesByResolutions(sizes: List<Size>, desiredResolutions: IntArray) =
        super.filterSizesByResolutions(sizes, desiredResolutions)

    override fun isFpsSupported(fps: Int, quality: Size) = super.isFpsSupported(fps, quality)

    override fun isResolutionSupported(value: CameraResolutionValues, cameraFormatValues: CameraFormatValues) =
        super.isResolutionSupported(value, cameraFormatValues)

    override fun findClosestPreviewSize(cameraFormat: CameraFormatValues, resolution: String) =
        super.findClosestPreviewSize(cameraFormat, resolution)

    override fun isSceneModeSupported(sceneMode: Int) = super.isSceneModeSupported(sceneMode)

    override fun isFlashModeSupported(flashMode: Int) = super.isFlashModeSupported(flashMode)

    override fun isEdgeModeSupported(edgeMode: Int) = super.isEdgeModeSupported(edgeMode)

    override fun getDefaultPictureSize() = super.getDefaultPictureSize()

    override fun getDefaultVideoSize() = super.getDefaultVideoSize()

    override fun isSmoothZoomSupported() = super.isSmoothZoomSupported()

}
