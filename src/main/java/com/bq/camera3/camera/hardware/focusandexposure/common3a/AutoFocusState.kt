/*
 * Holds auto-focus mode, camera AF state, touch point, regions, lens focus distance and status;
 * ThreeAController derives new values through copy. Defaults are OFF, INACTIVE, IDLE and distance
 * 0.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF

data class AutoFocusState(
    @JvmField val mode: AfMode = AfMode.OFF,
    @JvmField val state: AfState = AfState.INACTIVE,
    @JvmField val touchPoint: PointF? = null,
    @JvmField val regionsList: List<PointF> = emptyList(),
    /**
     * The lens focus distance reported by the camera.
     * @see android.hardware.camera2.CaptureResult.LENS_FOCUS_DISTANCE
     */
    @JvmField val lensFocusDistance: Float = 0.0f,
    @JvmField val status: AfStatus = AfStatus.IDLE
)
