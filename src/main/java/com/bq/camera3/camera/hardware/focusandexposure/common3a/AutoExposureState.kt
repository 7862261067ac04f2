package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF

/**
 * Defaults describe auto exposure on, inactive, with no touch point, no regions and an IDLE
 * status.
 */
data class AutoExposureState(
    val mode: AeMode = AeMode.ON,
    val state: AeState = AeState.INACTIVE,
    val touchPoint: PointF? = null,
    val regionsList: List<PointF> = emptyList(),
    val status: AeStatus = AeStatus.IDLE
)
