/*
 * Reads exposure, lens, flash, white-balance and sensitivity values from camera2 capture results
 * and converts them to seconds, hundredth-based Rationals, flags or ISO numbers. It also formats a
 * decimal coordinate as degree, minute and second rationals. Missing keys yield null, except in
 * the flash flag and getIso, which fall back to 0.
 */
package com.bq.camera3.util

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.util.Rational

import kotlin.jvm.JvmStatic

@Suppress("unused")
object CaptureResultHelper {
    /**
     * Overwritten on every computeIso call and read only inside it.
     */
    private var sensitivity: Int? = null
    private var postRawSensitivityBoost: Int? = null
    private var rationalScale: Int = 100
    @JvmStatic
    fun getExposureTime(result: TotalCaptureResult): Double? = result.get(CaptureResult.SENSOR_EXPOSURE_TIME).nanosToSeconds()
    @JvmStatic
    fun getFocalLength(result: TotalCaptureResult): Rational? = result.get(CaptureResult.LENS_FOCAL_LENGTH).toRational()
    @JvmStatic
    fun getAperture(result: TotalCaptureResult): Rational? = result.get(CaptureResult.LENS_APERTURE).toRational()
    @JvmStatic
    fun getApertureValue(result: TotalCaptureResult): Double? = result.get(CaptureResult.LENS_APERTURE).toDouble()
    @JvmStatic
    fun isFlashFired(result: TotalCaptureResult): Int = if (result.get(CaptureResult.FLASH_STATE) != null && result.get(CaptureResult.FLASH_STATE) == 3) {
        1
    } else {
        0
    }

    @JvmStatic
    fun getAwbMode(result: TotalCaptureResult): Int? = result.get(CaptureResult.CONTROL_AWB_MODE)

    @JvmStatic
    fun getIso(result: CaptureResult): Int = computeIso(result) ?: 0
    @JvmStatic
    fun computeIso(result: CaptureResult): Int? {
        sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY)
        postRawSensitivityBoost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST)
        if (sensitivity == null || postRawSensitivityBoost == null) return null
        val sens = sensitivity!!
        val boost = postRawSensitivityBoost!!
        // Integer arithmetic: sensitivity 400 with boost 150 gives 400*150/100 = 600.
        return Math.round((sens * boost / 100).toFloat())
    }

    // Degrees, minutes and seconds as rational strings
    @JvmStatic
    fun formatGpsCoordinate(d: Double): String {
        // For 1.2575 this gives 1 degree, 15 minutes and (0.2575-0.25)*3600 = 27 s, written as
        // 270000000/10000000; a negative input makes every part negative.
        val degs = d.toLong()
        val remainder = d - degs
        val minutes = (remainder * 60).toLong()
        val remainderInSeconds = (remainder - minutes / 60.0) * 3600
        val seconds = Math.round(remainderInSeconds * 1e7)
        return "$degs/1,$minutes/1,$seconds/${10_000_000}"
    }

    private fun Long?.nanosToSeconds(): Double? = if (this == null) {
        null
    } else {
        // Divides in Float before widening, so 10_000_000 ns gives about 0.01 s at float
        // precision.
        this / 1_000_000_000f
    }?.let(Float::toDouble)

    private fun Float?.toRational(): Rational? = if (this == null) {
        null
    } else {
        // Rounds to hundredths, so 1.8f becomes 180 over 100.
        Rational(Math.round(this * rationalScale), rationalScale)
    }

}
