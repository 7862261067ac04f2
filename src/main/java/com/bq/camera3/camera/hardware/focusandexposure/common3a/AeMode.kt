/*
 * Wraps the camera2 auto-exposure mode constants in an enum, so that each mode can be turned into
 * its integer value and back.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.hardware.camera2.CameraCharacteristics

enum class AeMode(private val value: Int) {

    OFF(CameraCharacteristics.CONTROL_AE_MODE_OFF),
    ON(CameraCharacteristics.CONTROL_AE_MODE_ON),
    ON_AUTO_FLASH(CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH),
    ON_ALWAYS_FLASH(CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH),
    ON_AUTO_FLASH_REDEYE(CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);

    fun getValue() = value

    companion object {
        /**
         * No null fallback: first throws NoSuchElementException when no mode matches the value.
         */
        fun fromValue(value: Int) = values().first { it.getValue() == value }
    }
}
