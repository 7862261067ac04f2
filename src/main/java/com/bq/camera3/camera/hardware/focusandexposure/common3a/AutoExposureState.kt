/*
 * Holds auto-exposure mode, camera AE state, touch point, regions and status; ThreeAController
 * derives new values through copy.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF

data class AutoExposureState(
    @JvmField val mode: AeMode = AeMode.ON,
    @JvmField val state: AeState = AeState.INACTIVE,
    @JvmField val touchPoint: PointF? = null,
    @JvmField val regionsList: List<PointF> = emptyList(),
    @JvmField val status: AeStatus = AeStatus.IDLE
)
