/*
 * Describes what one camera can do, and derives values from the abstract members an implementation
 * supplies: picture and preview size lists per aspect format, video frame-rate ranges and
 * slow-motion sizes read from CamcorderProfile, and exposure and white-balance choices read from
 * app resources. The size helpers feed each other: buildSizesByFormat sorts raw sizes into the
 * three formats, findClosestSize picks from those lists by megapixels(), and the height lists
 * answer isResolutionSupported. The frame-rate helpers query CamcorderProfile anew on each call
 * and keep no state, and the resource readers go through App.getInstance(), so the app instance
 * must exist before they run.
 */
package com.bq.camera3.camera.hardware

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureResult
import android.media.CamcorderProfile
import android.media.CamcorderProfile.QUALITY_1080P
import android.media.CamcorderProfile.QUALITY_2160P
import android.media.CamcorderProfile.QUALITY_480P
import android.media.CamcorderProfile.QUALITY_720P
import android.media.CamcorderProfile.QUALITY_HIGH_SPEED_1080P
import android.media.CamcorderProfile.QUALITY_HIGH_SPEED_2160P
import android.media.CamcorderProfile.QUALITY_HIGH_SPEED_480P
import android.media.CamcorderProfile.QUALITY_HIGH_SPEED_720P
import android.util.Range
import android.util.Size
import com.bq.camera3.camera.app.App
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.VideoQualityValues.RES_1080P
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.VideoQualityValues.RES_480P
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.VideoQualityValues.RES_4K
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.VideoQualityValues.RES_720P
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.FOUR_THREE
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues.SIXTEEN_NINE
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues.VideoFpsValues.FPS120
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues.VideoFpsValues.FPS30
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues.VideoFpsValues.FPS60
import com.bq.camera3.util.DeviceUtils
import com.bq.camera3.util.staticField
import com.bq.camera3.util.staticFieldWithDefault
import com.infinix.bqcamera.R

/**
 * Extends CameraInfo with derived queries; members such as cameraId, photoFlashModes,
 * autoFocusModes, yuvFormats and exposureTimeRange come from there.
 */
interface CameraCapabilities : CameraInfo {

    @Suppress("unused")
    companion object CameraCustomKeys {
        var activity = 1
            private set
        /**
         * Key found through staticField by the field name given, on CameraCharacteristics; its
         * value is whatever staticField returns for that name on the device.
         */
        val LONG_EXPOSURE_TIME_RANGE_KEY by staticField<CameraCharacteristics.Key<LongArray>>(
                "BQ_LONG_EXPOSURE_TIMES",
                CameraCharacteristics::class.java)

        val CONTROL_SCENE_MODE_ASD by staticField<Int>("CONTROL_SCENE_MODE_ASD", CameraMetadata::class.java)
        val SENSOR_IS_HDR_SCENE by staticField<CaptureResult.Key<Int>>("SENSOR_IS_HDR_SCENE", CaptureResult::class.java)
        /**
         * The vendor result that tells whether the scene needs HDR, and its value when it does.
         */
        val hdrResultKey: CaptureResult.Key<Int>? get() = SENSOR_IS_HDR_SCENE
        const val hdrActiveValue = 1
        /**
         * These two profile ids come from named fields on CamcorderProfile, with -1 as the
         * fallback passed to staticFieldWithDefault; fpsRangesBySize passes them straight to
         * CamcorderProfile.hasProfile.
         */
        val QUALITY_BQ_1080P_60FPS by staticFieldWithDefault<Int>("QUALITY_BQ_1080p_60FPS", CamcorderProfile::class.java,
                -1)
        val QUALITY_BQ_720P_60FPS by staticFieldWithDefault<Int>("QUALITY_BQ_720p_60FPS", CamcorderProfile::class.java, -1)
    }

    val sizesByFormat: Map<CameraFormatValues, List<Size>>
    val exposureTimes: LongArray?
    val previewSizes2: Map<CameraFormatValues, List<Size>>
    fun isFourThreeSupported(): Boolean
    fun isSixteenNineSupported(): Boolean
    val isEighteenNineDisplay: Boolean
    val isHdrSupported: Boolean
    val isHdrSceneSupported: Boolean

    val defaultPictureSize: Size?

    val isSmoothZoomSupported: Boolean
    val isFaceDetectionSupported: Boolean
    val isVideoStabilizationSupported2: Boolean
    val isManualExposureSupported: Boolean
    val isFlashSupported2: Boolean

    val isManualFocusSupported2: Boolean
    fun isManualWhiteBalanceSupported(): Boolean
    fun isExposureCompensationSupported(): Boolean
    val fourThreeHeights: List<Int>
    val sixteenNineHeights: List<Int>
    val eighteenNineHeights: List<Int>
    /**
     * Has a getter and no backing field, so each read builds a new map and queries
     * CamcorderProfile again. Each of 4K, 1080p and 720p gets at most one entry, with FPS30 as the
     * lower bound. A high-speed profile is checked before the normal one, and its frame rate
     * becomes the upper bound. 480p is never added, so isFpsSupported is false for it.
     */
    val fpsRangesBySize: Map<Size, Range<Int>>
        get() {
            val map = HashMap<Size, Range<Int>>()
            // A cameraId that is not a decimal number makes toInt throw NumberFormatException
            // here.
            val cameraId = this.cameraId.toInt()

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH_SPEED_2160P)) {
                map.put(RES_4K.size,
                        Range(FPS30.fpsValue, CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_2160P).videoFrameRate))
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P)) {
                map.put(RES_4K.size,
                        Range(FPS30.fpsValue, CamcorderProfile.get(cameraId, QUALITY_2160P).videoFrameRate))
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH_SPEED_1080P)) {
                map.put(RES_1080P.size,
                        Range(FPS30.fpsValue, CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_1080P).videoFrameRate))
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
                // For a normal 1080p profile, the vendor 60 fps profile raises the upper bound to
                // FPS60 and ignores the profile's own videoFrameRate. Example: with that profile
                // present, 1080p maps to Range(FPS30, FPS60).
                if (CamcorderProfile.hasProfile(cameraId, CameraCustomKeys.QUALITY_BQ_1080P_60FPS)) {
                    map.put(RES_1080P.size, Range(FPS30.fpsValue, FPS60.fpsValue))
                } else {
                    map.put(RES_1080P.size,
                            Range(FPS30.fpsValue,
                                    CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P).videoFrameRate))
                }
            }
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH_SPEED_720P)) {
                map.put(RES_720P.size,
                        Range(FPS30.fpsValue, CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_720P).videoFrameRate))
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                // Same rule as 1080p: the vendor 720p 60 fps profile caps the range at FPS60.
                if (CamcorderProfile.hasProfile(cameraId, CameraCustomKeys.QUALITY_BQ_720P_60FPS)) {
                    map.put(RES_720P.size, Range(FPS30.fpsValue, FPS60.fpsValue))
                } else {
                    map.put(RES_720P.size,
                            Range(FPS30.fpsValue,
                                    CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P).videoFrameRate))
                }
            }

            return map
        }

    val pictureSizes: Map<CameraFormatValues, List<Size>>
    val sceneModes: IntArray
    val edgeModes: IntArray
    val isAfLockSupported: Boolean
    val isAeLockSupported: Boolean
    val exposureTimeValues: Array<String>
    val whiteBalanceRange: Range<Float>
    val lensFacing: Int
    // Sizes of the photo YUV and RAW readers
    val yuvSize: Size
    val rawSize: Size

    // Other names the callers read the members above by
    fun hasFlash(): Boolean = isFlashAvailable
    fun supportsRaw(): Boolean = isRawCaptureSupported
    fun isRawSupported(): Boolean = isRawCaptureSupported
    fun isBackFacing(): Boolean = isRearCamera
    fun isFacingBack(): Boolean = isRearCamera
    fun isRear(): Boolean = isRearCamera
    // Photosolid merges several frames through YUV reprocessing
    fun supportsPhotosolid(): Boolean = isYuvReprocessingSupported
    fun getSensorOrientation2(): Int = sensorOrientation
    fun getDisplayOrientation(): Int = sensorOrientation
    fun isEighteenNineDevice(): Boolean = isEighteenNineDisplay
    fun isStabilizationSupported(): Boolean = isVideoStabilizationSupported
    fun getExposureCompensationRange2(): Range<Float> = exposureCompensationRange
    fun getIsoRange2(): Range<Float> = isoRange
    /**
     * Plain membership test on the autoFocusModes array from CameraInfo.
     */
    fun isAfModeSupported(mode: Int): Boolean = autoFocusModes.contains(mode)
    fun getCaptureSize(cameraFormat: CameraFormatValues, resolution: String): Size =
            findClosestSizeForFormat(cameraFormat, resolution)
    /**
     * Both slow-motion aliases return a new map from getSizesByFps on each call.
     */
    fun getSlowMotionVideoSizes(): Map<Int, Size> = getSizesByFps()
    fun getHighSpeedVideoSizes(): Map<Int, Size> = getSizesByFps()
    fun getRecordingFpsRange(): Range<Int> = getFpsRange()

    /**
     * Linear scan of sceneModes; an empty array gives false. The flash and edge checks below work
     * the same way.
     */
    fun isSceneModeSupported(value: Int): Boolean {
        val availableSceneModes = sceneModes
        for (i in availableSceneModes) {
            if (i == value) {
                return true
            }
        }
        return false
    }

    fun isFlashModeSupported(value: Int): Boolean {
        val availableFlashModes = photoFlashModes
        for (i in availableFlashModes) {
            if (i == value) {
                return true
            }
        }
        return false
    }

    fun isEdgeModeSupported(value: Int): Boolean {
        val edgeModes = edgeModes
        for (i in edgeModes) {
            if (i == value) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first preview size, in map order, whose height equals width times 9 divided by
     * 18 (or 16) in integer arithmetic and is at most maxHeight, so the list order decides which
     * size wins. Truncation lets near ratios pass: 1366x768 gives 1366*9/16 = 768 and counts as
     * 16:9. A missing format key acts as an empty list and gives null.
     */
    fun findSizeByMaxHeight(maxHeight: Int): Size? {
        if (isEighteenNineDisplay) {
            for (size in previewSizes2[EIGHTEEN_NINE].orEmpty()) {
                if (size.height == size.width * 9 / 18 && size.height <= maxHeight) {
                    return size
                }
            }
        } else {
            for (size in previewSizes2[SIXTEEN_NINE].orEmpty()) {
                if (size.height == size.width * 9 / 16 && size.height <= maxHeight) {
                    return size
                }
            }
        }
        return null
    }

    /**
     * The digits in resolution are read as a whole number and compared with each size's
     * megapixels(). Example: "13" against sizes of 12.0 and 16.0 gives differences 1 and 3, so the
     * 12.0 size wins. A size wins only if its difference is strictly below the best so far, so on
     * a tie the earlier size stays. An empty sizeList throws at index 0, and a string with no
     * digits fails to parse.
     */
    fun findClosestSize(resolution: String, sizeList: List<Size>): Size {
        val valueResolution: Int = resolution.replace(Regex("\\D+"), "").toInt() // Remove non-digits from string

        // Find the best match by difference in pixels
        // This is not a perfect match or by aspect ratio but good enough to find a very similar resolution
        var temp: Float
        var resultResolution = sizeList[0]
        // The search starts from the requested number as the worst difference; if no size beats
        // it, the first size in the list is returned.
        var minDifference = valueResolution.toFloat()
        for (size in sizeList) {
            temp = size.megapixels().toFloat()
            var difference = Math.abs(valueResolution - temp)

            if (difference < minDifference) {
                resultResolution = size
                minDifference = difference
            }
        }

        return resultResolution
    }

    /**
     * getValue throws NoSuchElementException when the format has no entry, and this also holds for
     * the two helpers below.
     */
    fun findClosestSizeForFormat(cameraFormat: CameraFormatValues, resolution: String): Size =
            findClosestSize(resolution, pictureSizes.getValue(cameraFormat))

    fun findClosestPreviewSize(cameraFormat: CameraFormatValues, resolution: String): Size =
            findClosestSize(resolution, previewSizes2.getValue(cameraFormat))

    fun getPreviewSizesForFormat(cameraFormat: CameraFormatValues): List<Size> =
            previewSizes2.getValue(cameraFormat)

    /**
     * The digits of value.toString() are looked up in the height list of the chosen format. A name
     * with no digits throws at toInt.
     */
    fun isResolutionSupported(value: CameraResolutionValues, cameraFormatValues: CameraFormatValues): Boolean {
        val valueResolution: Int = value.toString().replace(Regex("\\D+"), "").toInt() // Remove non-digits from string

        return when (cameraFormatValues) {
            FOUR_THREE -> fourThreeHeights.contains(valueResolution)
            SIXTEEN_NINE -> sixteenNineHeights.contains(valueResolution)
            EIGHTEEN_NINE -> eighteenNineHeights.contains(valueResolution)
        }
    }

    /**
     * Builds fpsRangesBySize afresh and needs an exact width and height match for quality.
     * Range.contains is inclusive, so fps equal to FPS60 passes for a Range(FPS30, FPS60) entry.
     */
    fun isFpsSupported(fps: Int, quality: Size): Boolean {
        val fpsrange = fpsRangesBySize[quality]

        return fpsrange != null && fpsrange.contains(fps)
    }

    /**
     * Null when FOUR_THREE has no entry; an empty list throws at get(0). The result is simply the
     * list's first element.
     */
    fun getLargestFourThreeSize(): Size? = sizesByFormat[FOUR_THREE]?.get(0)

    /**
     * The first 16:9 picture size no wider and no taller than RES_4K.size, else the first 16:9
     * size. A missing SIXTEEN_NINE entry fails at !!, and an empty list fails at [0].
     */
    fun getLargestSixteenNineSizeUpTo4K(): Size = pictureSizes[SIXTEEN_NINE]!!
            .firstOrNull {
                it.width <= RES_4K.size.width && it.height <= RES_4K.size.height
            }
            ?: pictureSizes[SIXTEEN_NINE]!![0]

    /**
     * Each desired value is mapped to the size CameraUtils.chooseSizeByRatio returns for it;
     * distinct then drops repeats and keeps first-seen order. The result can be shorter than
     * desiredResolutions, and an empty sizes list is returned as is.
     */
    fun filterSizesByResolutions(sizes: List<Size>, desiredResolutions: IntArray) =
            when {
                sizes.isEmpty() -> sizes
                else ->
                    desiredResolutions
                            // get the closer size for each desired resolutions
                            .mapTo(ArrayList(desiredResolutions.size)) { best ->
                                CameraUtils.chooseSizeByRatio(sizes, best.toDouble())
                            }
                            // filter the sizes that are equal
                            .distinct()
            }

    /**
     * Sorts sizes into 4:3, 16:9 and 18:9 by width/height rounded to one decimal, then keeps only
     * the sizes that best match the resource lists. Sizes whose rounded ratio matches none of the
     * three, such as 1:1, are dropped.
     */
    fun buildSizesByFormat(totalSupport: List<Size>): Map<CameraFormatValues, List<Size>> {
        val map: HashMap<CameraFormatValues, List<Size>> = HashMap()

        val sizes43 = mutableListOf<Size>()
        val sizes169 = mutableListOf<Size>()
        val sizes1809 = mutableListOf<Size>()

        // The rounded targets are 1.3, 1.8 and 2.0. Example: 4000x3000 gives 1.3, 1920x1080 gives
        // 1.8 and 2160x1080 gives 2.0. Because of the rounding, 1680x960 (1.75) also lands in
        // 16:9.
        val rat439 = Math.round(4.0 / 3.0 * 10) / 10.0
        val rat1679 = Math.round(16.0 / 9.0 * 10) / 10.0
        val rat1899 = Math.round(18.0 / 9.0 * 10) / 10.0

        for (size in totalSupport) {
            val rat = Math.round(size.width.toFloat() / size.height * 10.0) / 10.0

            if (rat == rat439) {
                sizes43.add(size)
            } else if (rat == rat1679) {
                sizes169.add(size)
            } else if (rat == rat1899) {
                sizes1809.add(size)
            }
        }

        // The 4:3 list reads the same resource for every camera; only 16:9 and 18:9 change with
        // cameraId.
        val camFormats4_3 =
                App.getInstance().resources
                        .getIntArray(R.array.pref_camera_pictureformat_standard_values)
        val camFormats16_9: IntArray
        val camFormats18_9: IntArray

        // Camera id "1" reads the _front resource arrays; every other id reads the default ones.
        if (cameraId == "1") {
            camFormats16_9 =
                    App.getInstance().resources
                            .getIntArray(R.array.pref_camera_pictureformat_full_values_front)
            camFormats18_9 =
                    App.getInstance().resources
                            .getIntArray(R.array.pref_camera_pictureformat_eighteen_nine_values_front)
        } else {
            camFormats16_9 =
                    App.getInstance().resources
                            .getIntArray(R.array.pref_camera_pictureformat_full_values)
            camFormats18_9 =
                    App.getInstance().resources
                            .getIntArray(R.array.pref_camera_pictureformat_eighteen_nine_values)
        }

        map.put(FOUR_THREE, filterSizesByResolutions(sizes43, camFormats4_3))
        map.put(SIXTEEN_NINE, filterSizesByResolutions(sizes169, camFormats16_9))
        map.put(EIGHTEEN_NINE, filterSizesByResolutions(sizes1809, camFormats18_9))

        return map
    }

    /**
     * Values are megapixels() truncated to Int, so 12.9 becomes 12; these are the numbers
     * isResolutionSupported compares against. A format with no picture sizes gives an empty list.
     */
    fun getHeightsForFormat(format: CameraFormatValues): List<Int> {
        return pictureSizes[format]?.map { it.megapixels().toInt() } ?: emptyList()
    }

    /**
     * True only when yuvFormats holds at least two entries and one of them is 1.
     */
    fun hasEnabledCapability() = yuvFormats.size > 1 && 1 in yuvFormats

    /**
     * Maps each frame rate of at least FPS120 to a video size, taking at most one profile per
     * resolution, with high-speed before normal. Resolutions are checked from 4K down to 480p, and
     * containsKey keeps the first size set for a rate. Example: if 1080p and 720p high-speed
     * profiles both report the same rate, that rate maps to RES_1080P.size.
     */
    fun getSizesByFps(): Map<Int, Size> {
        val fps120Value = FPS120.fpsValue
        val cameraId = this.cameraId.toInt()

        val map: MutableMap<Int, Size> = HashMap()

        if (CamcorderProfile.hasProfile(cameraId, QUALITY_HIGH_SPEED_2160P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_2160P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_2160P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_2160P).videoFrameRate] = RES_4K.size
            }
        } else if (CamcorderProfile.hasProfile(cameraId, QUALITY_2160P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_2160P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_2160P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_2160P).videoFrameRate] = RES_4K.size
            }
        }
        if (CamcorderProfile.hasProfile(cameraId, QUALITY_HIGH_SPEED_1080P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_1080P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_1080P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_1080P).videoFrameRate] = RES_1080P.size
            }
        } else if (CamcorderProfile.hasProfile(cameraId, QUALITY_1080P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_1080P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_1080P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_1080P).videoFrameRate] = RES_1080P.size
            }
        }
        if (CamcorderProfile.hasProfile(cameraId, QUALITY_HIGH_SPEED_720P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_720P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_720P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_720P).videoFrameRate] = RES_720P.size
            }
        } else if (CamcorderProfile.hasProfile(cameraId, QUALITY_720P)) {
            if (CamcorderProfile.get(cameraId, QUALITY_720P).videoFrameRate >= fps120Value
                    && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_720P).videoFrameRate)) {
                map[CamcorderProfile.get(cameraId, QUALITY_720P).videoFrameRate] = RES_720P.size
            }
        }

        // 480p is considered only when the device profile enables it for slow motion, with the
        // same high-speed-first rule.
        if (DeviceUtils.getDeviceProfile().slowMotion.supports480p) {
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH_SPEED_480P)) {
                if (CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_480P).videoFrameRate >= fps120Value
                        && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_480P).videoFrameRate)) {
                    map[CamcorderProfile.get(cameraId, QUALITY_HIGH_SPEED_480P).videoFrameRate] = RES_480P.size
                }
            } else if (CamcorderProfile.hasProfile(cameraId, QUALITY_480P)) {
                if (CamcorderProfile.get(cameraId, QUALITY_480P).videoFrameRate >= fps120Value
                        && !map.containsKey(CamcorderProfile.get(cameraId, QUALITY_480P).videoFrameRate)) {
                    map[CamcorderProfile.get(cameraId, QUALITY_480P).videoFrameRate] = RES_480P.size
                }
            }
        }

        return map
    }

    /**
     * Merges the device exposure times with the predefined values that fall within
     * exposureTimeRange. Duplicate strings are removed, and the list is ordered longest first.
     * Every entry must parse as a whole number for the sort to work. If exposureTimes is null, only
     * the predefined values are offered.
     */
    fun getExposureTimeEntries(): Array<String> {
            val context = App.getInstance().applicationContext
            // Example: device times 100 and 200, plus predefined "200" and "300" within range,
            // give "100", "200", "200", "300"; distinct and the descending sort leave "300",
            // "200", "100". Predefined strings are range-checked as floats but sorted as longs.
            val originalValues = context.resources.getStringArray(R.array.pref_camera_exposuretime_values)

            // Device exposure times plus the predefined ones within range, longest first
            return (exposureTimes?.map { it.toString() } ?: listOf())
                    .plus(originalValues.filter { exposureTimeRange.contains(it.toFloat()) })
                    .distinct()
                    .sortedByDescending { it.toLong() }
                    .toTypedArray()
        }

    /**
     * Read from integer resources on each call, apart from the abstract whiteBalanceRange.
     * android.util.Range throws IllegalArgumentException if the min resource exceeds the max.
     */
    fun getWhiteBalanceTemperatureRange(): Range<Float> {
            val minWB =
                    App.getInstance().applicationContext.resources.getInteger(R.integer.pref_camera_white_balance_min_temperature)
                            .toFloat()
            val maxWB =
                    App.getInstance().applicationContext.resources.getInteger(R.integer.pref_camera_white_balance_max_temperature)
                            .toFloat()

            return Range(minWB, maxWB)
        }
}
