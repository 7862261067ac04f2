/*
 * Builds the analytics event for a slow motion recording: the shared video properties from
 * VideoRecordEvent plus the frame rate taken from the recording's VideoConfig.
 */
package com.bq.camera3.camera.analytics.video

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig

class SlowMotionEvent(recordInfo : VideoConfig,
                      sizeBytes : Long
) : VideoRecordEvent(recordInfo,sizeBytes), AnalyticsEvent {

    companion object {
        private const val eventName = "slow_motion"
    }

    private val fps : Int = recordInfo.fpsValues.fpsValue


    /**
     * Built once at construction; on a key clash the added entry would win over the base one.
     */
    private val properties = getBaseProperties() + mapOf(
            "fps" to fps)


    override val name: String get() = eventName

    override val params: Map<String, Any> get() = properties
}
