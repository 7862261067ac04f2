/*
 * Describes the stop of a photo-capture trace from stored PhotoData, and is also an analytics
 * action. It closes two ids: the capture timestamp, and that timestamp shifted by the mirror
 * transformation. Only the plain timestamp gets attributes, which are camera facing, photo mode
 * name and capture type.
 */
package com.bq.camera3.camera.performance.actions.photo

import com.bq.camera3.camera.analytics.AnalyticsAction
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.performance.StopTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.TransformationType
import com.bq.camera3.camera.storage.PhotoData

abstract class TakePhotoPerformanceStopAction(info: PhotoData) : AnalyticsAction, StopTracePerformanceAction {
    override fun shouldSendAnalyticsEvent(): Boolean = super.shouldSendAnalyticsEvent()

    /**
     * The second id is the timestamp passed through MIRROR.shiftLeft, and it has no entry in
     * attributes.
     */
    override val id = listOf(info.captureInfo.generationTimestamp, TransformationType.MIRROR.shiftLeft(info.captureInfo.generationTimestamp))

    override val attributes = mapOf<Long, Map<String, String>>(
        info.captureInfo.generationTimestamp to mapOf(
            "camera" to ActionLabels.facingLabel(info.captureInfo.isRearCamera),
            "photo_mode" to generatePhotoMode(info.captureInfo.photoMode),
            "capture_type" to ActionLabels.captureLabel(info)
        )
    )

    /**
     * Maps each listed mode to a lower-case name. Because attributes calls this at construction,
     * any other mode makes building the action throw IllegalArgumentException.
     */
    private fun generatePhotoMode(mode: CameraMode): String =
        when (mode) {
            CameraMode.PHOTO_AUTO -> "auto"
            CameraMode.PHOTO_BEAUTY -> "beauty"
            CameraMode.PHOTO_MANUAL -> "manual"
            CameraMode.VIDEO -> "video"
            CameraMode.PORTRAIT -> "portrait"
            CameraMode.PANORAMA -> "panorama"
            else -> throw IllegalArgumentException("$mode value is not supported")
        }
}
