/*
 * Describes the start of a photo-capture trace tagged take_picture. Its attributes use yes/no
 * labels to record whether this is the first capture and whether the battery is low.
 */
package com.bq.camera3.camera.performance.actions.photo

import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoParams
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties

open class TakePhotoPerformanceStartAction(photoParams: TakePhotoParams) : StartTracePerformanceAction {
    /**
     * The capture's generation timestamp is the id, so each shot gets its own trace id, and
     * TakePhotoPerformanceStopAction reads the same timestamp.
     */
    override val id: Long = photoParams.generationTimestamp
    override val tag: String = "take_picture"
    override val hitCounter: Int = PerformanceProperties.DEFAULT_HIT_COUNTER

    override val attributes: Map<String, String> =
        mapOf(
            "is_first_capture" to ActionLabels.yesNoLabel(photoParams.isFirstCapture),
            "low_battery" to ActionLabels.yesNoLabel(photoParams.isLowBattery)
        )
}
