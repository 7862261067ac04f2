/*
 * Carries a finished recording's temporary file, optional location, size, duration and video
 * config, and builds one analytics event from the config's recording mode when the object is
 * created. Each mode-specific event gets the config plus the file's length in bytes as read at
 * that moment.
 */
package com.bq.camera3.camera.hardware.session.output.video

import android.location.Location
import android.util.Size
import com.bq.camera3.camera.analytics.AnalyticsAction
import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.analytics.video.FastMotionEvent
import com.bq.camera3.camera.analytics.video.SlowMotionEvent
import com.bq.camera3.camera.analytics.video.TimeLapseEvent
import com.bq.camera3.camera.analytics.video.VideoEvent
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig
import java.io.File

class VideoAvailableAction(
        val tempFile: File,
        val location: Location?,
        val size: Size,
        val duration: Long,
        private val recordInfo: VideoConfig
) : AnalyticsAction {

    /**
     * Set during construction, so the file length is read once here, and later changes to the file
     * are not reflected.
     */
    override val analyticsEvent: AnalyticsEvent? = chooseAnalyticsEvent()

    /**
     * A null mode skips the when and yields null, and so does ANY.
     */
    private fun chooseAnalyticsEvent(): AnalyticsEvent? = recordInfo.mode?.let {
        return when (it) {
            RecordingMode.ANY -> null
            RecordingMode.VIDEO -> VideoEvent(recordInfo, tempFile.length())
            RecordingMode.FAST_MOTION -> FastMotionEvent(recordInfo, tempFile.length())
            RecordingMode.SLOW_MOTION -> SlowMotionEvent(recordInfo, tempFile.length())
            RecordingMode.TIME_LAPSE -> TimeLapseEvent(recordInfo, tempFile.length())
        }
    }

    override fun toString(): String {
        return "VideoAvailableAction{tempFile=" + tempFile + ", location=" + location + ", size=" + size +
                ", duration=" + duration + ", recordInfo=" + recordInfo + "}"
    }

    /**
     * Returns true even when analyticsEvent is null.
     */
    override fun shouldSendAnalyticsEvent() = true

}
