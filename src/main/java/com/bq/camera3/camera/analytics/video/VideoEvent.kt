/*
 * Builds the analytics event for a normal video recording, adding three keys to the shared video
 * properties from VideoRecordEvent; name and params expose the result as an AnalyticsEvent.
 */
package com.bq.camera3.camera.analytics.video

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig

class VideoEvent(recordInfo : VideoConfig,
                 sizeBytes : Long
) : VideoRecordEvent(recordInfo, sizeBytes), AnalyticsEvent {

    companion object {
        private const val eventName = "video"
    }

    private val fps : Int = recordInfo.fpsValues.fpsValue
    private val videoPaused : Int = recordInfo.frameLimit
    private val snapshotsTaken : Int = recordInfo.frameCount
    /**
     * Evaluated once in the constructor, so params keeps returning these values.
     */
    private val properties = getBaseProperties() + mapOf(
                    "fps" to fps,
                    "video_paused" to videoPaused,
                    "snapshots_taken" to snapshotsTaken
                    )


    override val name: String get() = eventName

    override val params: Map<String, Any> get() = properties

}
