/*
 * Builds the analytics event for a time lapse recording, adding two time lapse keys to the shared
 * video properties assembled by VideoRecordEvent.
 */
package com.bq.camera3.camera.analytics.video

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig

class TimeLapseEvent(recordInfo : VideoConfig,
                     sizeBytes : Long
) : VideoRecordEvent(recordInfo,sizeBytes), AnalyticsEvent {

    companion object {
        private const val eventName = "time_lapse"
    }

    private val interval = recordInfo.timelapseInterval
    private val framesCaptured : Int = recordInfo.orientation
    /**
     * Fixed at construction; params hands out this same map each time.
     */
    private val properties = getBaseProperties() + mapOf(
            "time_lapse_interval" to interval,
            "frames_captured" to framesCaptured)


    override val name: String get() = eventName

    override val params: Map<String, Any> get() = properties
}
