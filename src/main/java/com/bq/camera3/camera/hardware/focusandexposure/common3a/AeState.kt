/*
 * Wraps the camera2 capture-result auto-exposure state constants in an enum that converts to and
 * from their integer values.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.hardware.camera2.CaptureResult

enum class AeState(private val value: Int) {
    INACTIVE(CaptureResult.CONTROL_AE_STATE_INACTIVE),
    SEARCHING(CaptureResult.CONTROL_AE_STATE_SEARCHING),
    CONVERGED(CaptureResult.CONTROL_AE_STATE_CONVERGED),
    LOCKED(CaptureResult.CONTROL_AE_STATE_LOCKED),
    FLASH_REQUIRED(CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED),
    PRECAPTURE(CaptureResult.CONTROL_AE_STATE_PRECAPTURE);

    fun getValue() = value

    companion object {
        /**
         * No null fallback: first throws NoSuchElementException when no state matches the value.
         */
        fun fromValue(value: Int) = values().first { it.getValue() == value }
    }
}
