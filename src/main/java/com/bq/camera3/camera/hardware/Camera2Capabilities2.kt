/*
 * Exposes one camera's static camera2 characteristics through the CameraCapabilities2 interface,
 * reading the wrapped CameraCharacteristics on each call except for the capability list, which is
 * fetched once. Most getters fall back to zero, false, or an empty rectangle, range or array when
 * a key is absent, while the ones using !! throw instead. Size queries read the stream
 * configuration map and return sizes largest area first.
 */
package com.bq.camera3.camera.hardware

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.util.Range
import android.util.Size

class Camera2Capabilities2(
        private val cameraCharacteristics: CameraCharacteristics) : CameraCapabilities2 {

  /**
   * Read on first access and then cached; supportsRaw and supportsYuvReprocessing both search this
   * same array.
   */
  private val availableCapabilities: IntArray by lazy {
    cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
  }

  /**
   * A missing LENS_FACING entry counts as not front-facing. isBackFacing treats absence the same
   * way, so an external lens gives false from both.
   */
  override fun isFrontFacing(): Boolean =
          cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                  ?.let { it == CameraMetadata.LENS_FACING_FRONT }
                  ?: false

  override fun isBackFacing(): Boolean =
          cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                  ?.let { CameraMetadata.LENS_FACING_BACK == it }
                  ?: false

  override fun supportsRaw(): Boolean =
          availableCapabilities.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)

  override fun supportsYuvReprocessing(): Boolean =
          availableCapabilities.contains(
                  CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING)

  /**
   * An absent or zero maximum region count means regions are not supported.
   */
  override fun supportsAfRegions(): Boolean =
          (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0) > 0

  override fun supportsAeRegions(): Boolean =
          (cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0) > 0

  override fun hasFlash(): Boolean =

          cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false

  override fun getSensorOrientation(): Int =
          cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

  override fun getActiveArraySize(): Rect =
          cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: Rect()

  override fun getMinimumFocusDistance(): Float =
          cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f

  override fun getHyperfocalDistance(): Float =
          cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE) ?: 0f

  /**
   * The platform reports sensitivity as an integer range, which is widened to floats here; a
   * missing key gives 0 to 0.
   */
  override fun getSensitivityRange(): Range<Float> =
          cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)?.let {
            Range(it.lower.toFloat(), it.upper.toFloat())
          } ?: Range(0f, 0f)

  /**
   * Focus distances are in diopters, where the closest focus is the largest value, so hyperfocal
   * is the lower bound. With both keys absent this is 0 to 0.
   */
  override fun getFocusDistanceRange(): Range<Float> =
          Range(getHyperfocalDistance(), getMinimumFocusDistance())

  /**
   * Unlike the getters above, this getter and the range and AF or stabilization mode getters below
   * use !!, so an absent key throws NullPointerException.
   */
  override fun getWhiteLevel(): Int =
          cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL)!!


  override fun getExposureCompensationRange(): Range<Float> {
    val range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)!!
    return Range(range.lower.toFloat(), range.upper.toFloat())
  }

  override fun getExposureTimeRange(): Range<Float> {
    val range =
            cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)!!
    return Range(range.lower.toFloat(), range.upper.toFloat())
  }


  override fun getTargetFpsRanges(): Array<Range<Int>> =
          cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: arrayOf()

  override fun getAvailableSceneModes(): IntArray =
          cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES) ?: intArrayOf()

  override fun getAvailableAeModes(): IntArray =
          cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES) ?: intArrayOf()

  /**
   * The mode list is fixed rather than read from the device: off, single and torch when a flash
   * unit exists, and nothing otherwise.
   */
  override fun getAvailableFlashModes(): IntArray =
          if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
            intArrayOf(CameraMetadata.FLASH_MODE_OFF,
                    CameraMetadata.FLASH_MODE_SINGLE,
                    CameraMetadata.FLASH_MODE_TORCH)
          } else {
            intArrayOf()
          }

  override fun getAvailableVideoStabilizationModes(): IntArray =
          cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)!!

  override fun getAvailableAfModes(): IntArray =
          cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)!!

  // Stream maps
  override fun getOutputSizes(kind: Any): List<Size> {
    val streamMap = cameraCharacteristics.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: throw NullPointerException("Map cannot be null")

    val output = ArrayList<Size>()
    // An Int selects sizes by image format; anything else must be a Class, or the cast throws
    // ClassCastException.
    when (kind) {
      is Int -> {
        // Take in account the possibility of high resolution sizes
        streamMap.getHighResolutionOutputSizes(kind)?.let { output.addAll(it.toList()) }
        // High-resolution sizes are added before the regular ones, and the stable sort keeps that
        // order among sizes of equal area.
        output.addAll(streamMap.getOutputSizes(kind).toList())
      }
      else -> {
        output.addAll(streamMap.getOutputSizes(kind as Class<*>))
      }
    }

    // Largest area first, e.g. 4000x3000 comes before 1920x1080.
    return output.sortedWith(SizeAreaComparator())
  }


  /**
   * Returns the sizes a reprocessing input stream accepts for the format, largest area first; a
   * missing stream map throws NullPointerException.
   */
  override fun getInputSizes(format: Int): List<Size> {
    val streamMap = cameraCharacteristics.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: throw NullPointerException("Map cannot be null")

    // A format with no input sizes (the map returns null) gives an empty list.
    val sizeList = streamMap.getInputSizes(format)?.toList() ?: emptyList()
    return sizeList.sortedWith(InputSizeAreaComparator())
  }

}
