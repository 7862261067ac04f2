/*
 * Declares the read-only queries the camera code makes about one device: facing, supported
 * features, sensor and lens metadata, mode lists, and the stream sizes for output and reprocessing
 * input.
 */
package com.bq.camera3.camera.hardware

import android.graphics.Rect
import android.util.Range
import android.util.Size

interface CameraCapabilities2 {
  fun isFrontFacing(): Boolean
  fun isBackFacing(): Boolean
  fun supportsRaw(): Boolean
  fun supportsYuvReprocessing(): Boolean
  fun supportsAfRegions(): Boolean
  fun supportsAeRegions(): Boolean
  fun hasFlash(): Boolean
    // Capabilities and metadata
  fun getSensorOrientation(): Int
  fun getActiveArraySize(): Rect
  fun getMinimumFocusDistance(): Float
  fun getHyperfocalDistance(): Float
  /**
   * Ranges are declared as floats even for values a device reports as integers, such as
   * sensitivity.
   */
  fun getSensitivityRange(): Range<Float>
  fun getFocusDistanceRange(): Range<Float>
  fun getWhiteLevel(): Int
  fun getExposureCompensationRange(): Range<Float>
  fun getExposureTimeRange(): Range<Float>
  fun getTargetFpsRanges(): Array<Range<Int>>
  fun getAvailableSceneModes(): IntArray
  fun getAvailableAeModes(): IntArray
  fun getAvailableFlashModes(): IntArray
  fun getAvailableVideoStabilizationModes(): IntArray
  fun getAvailableAfModes(): IntArray

    // Stream maps
    fun getOutputSizes(klass: Any): List<Size>

    fun getInputSizes(format: Int): List<Size>
}
