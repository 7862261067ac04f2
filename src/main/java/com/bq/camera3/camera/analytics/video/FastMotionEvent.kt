/*
 * Builds the analytics event for a fast motion recording: the shared video properties from
 * VideoRecordEvent plus the speed value taken from the recording's VideoConfig.
 */
package com.bq.camera3.camera.analytics.video

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig

class FastMotionEvent(recordInfo : VideoConfig,
                      sizeBytes : Long
) : VideoRecordEvent(recordInfo,sizeBytes), AnalyticsEvent {

    companion object {
        private const val eventName = "fast_motion"
    }

    private val fastMotionSpeed : Int = recordInfo.fastMotionSpeed.fastMotionSpeedValue


    /**
     * Computed once at construction, so params returns this same map on every read.
     */
    private val properties = getBaseProperties() + mapOf(
            "velocity" to fastMotionSpeed)


    override val name: String get() = eventName

    override val params: Map<String, Any> get() = properties
}
