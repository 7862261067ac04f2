/*
 * Static helpers for choosing cameras and sizes, marked @JvmStatic so Java can call them without
 * the object instance. Preview and picture sizes come from a fixed table per aspect format, while
 * size matching picks from a list by comparing megapixels() to a target value.
 */
package com.bq.camera3.camera.hardware

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues
import com.bq.camera3.util.ObjectUtils
import kotlin.math.abs

object CameraUtils {

    @JvmStatic
    fun isFrontFacing(cameraCharacteristics: CameraCharacteristics): Boolean {
        // When LENS_FACING is missing, -1 stands in for it, so the result is false rather than an
        // error.
        val lensFacing = ObjectUtils.firstNonNull(cameraCharacteristics.get(CameraCharacteristics.LENS_FACING), -1)
        return lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT
    }

    @JvmStatic
    fun previewSizeFor(cameraFormat: CameraFormatValues): Size {
        // Width is always 1280 and the height follows the format, e.g. 16:9 gives 720.
        return when (cameraFormat) {
            CameraFormatValues.FOUR_THREE -> Size(1280, 960)
            CameraFormatValues.EIGHTEEN_NINE -> Size(1280, 640)
            CameraFormatValues.SIXTEEN_NINE -> Size(1280, 720)
        }
    }

    @JvmStatic
    fun pictureSizeFor(cameraFormat: CameraFormatValues): Size {
        return when (cameraFormat) {
            CameraFormatValues.FOUR_THREE -> Size(1280, 960)
            CameraFormatValues.EIGHTEEN_NINE -> Size(1280, 640)
            CameraFormatValues.SIXTEEN_NINE -> Size(1280, 720)
        }
    }

    @JvmStatic
    fun chooseSizeByRatio(choices: List<Size>, ratio: Double): Size {
        for (it in choices) {
            if (it.megapixels() == ratio) {
                return it
            }
        }
        return chooseClosestSize(ratio, choices)
    }

    @JvmStatic
    fun chooseClosestSize(ratio: Double, choices: List<Size>): Size {
        // An empty list throws IndexOutOfBoundsException here.
        var closestResultSize = choices[0]
        var difference = Double.MAX_VALUE
        for (it in choices) {
            val megapixels = abs(it.megapixels() - ratio)
            // Because the comparison is strict, ties go to the earlier element, e.g. target 8.0
            // with values 12, 5, 10 gives differences 4, 3, 2, so the third size is chosen.
            if (megapixels < difference) {
                difference = megapixels
                closestResultSize = it
            }
        }
        return closestResultSize
    }

}
