package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF

/**
 * Defaults start with AF OFF and a lens distance of 0.0f until a capture result reports a
 * different one.
 */
data class AutoFocusState(
    val mode: AfMode = AfMode.OFF,
    val state: AfState = AfState.INACTIVE,
    val touchPoint: PointF? = null,
    val regionsList: List<PointF> = emptyList(),
    /**
     * The lens focus distance reported by the camera.
     * @see android.hardware.camera2.CaptureResult.LENS_FOCUS_DISTANCE
     */
    val lensFocusDistance: Float = 0.0f,
    val status: AfStatus = AfStatus.IDLE
)
