/*
 * Analytics action for a camera failure: each read of analyticsEvent builds a new ErrorEvent from
 * the cause alone, while the error code, 0 when omitted, appears only in toString.
 */
package com.bq.camera3.camera.hardware

import com.bq.camera3.camera.analytics.AnalyticsAction
import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.analytics.error.ErrorEvent

class CameraFailedAction @JvmOverloads constructor(private val cause: String, private val error: Int = 0) : AnalyticsAction {
    override val analyticsEvent: AnalyticsEvent? get() =
        ErrorEvent(cause)

    override fun toString(): String =
        "CameraFailedAction{" +
            "cause='" + cause + '\''.toString() +
            ", error=" + error +
            '}'.toString()
}
