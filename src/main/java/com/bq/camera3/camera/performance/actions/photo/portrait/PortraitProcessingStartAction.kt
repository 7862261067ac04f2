/*
 * Marks the start of one capture's portrait processing trace. It is labelled with the camera
 * facing and the transformation type, and it is keyed like PortraitProcessingEndAction.
 */
package com.bq.camera3.camera.performance.actions.photo.portrait

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties
import com.bq.camera3.camera.performance.actions.TransformationType

class PortraitProcessingStartAction(captureInfo: CaptureInfo, transformationType: TransformationType) : StartTracePerformanceAction {
    /**
     * This is the same expression as in PortraitProcessingEndAction, so the start and end for a
     * capture must share transformationType.
     */
    override val id = transformationType.shiftLeft(captureInfo.generationTimestamp)
    override val tag = "portrait_processing"
    override val hitCounter = PerformanceProperties.DEFAULT_HIT_COUNTER
    /**
     * There are two entries, camera facing and processing type, with no capture_type entry.
     */
    override val attributes = emptyMap<String, String>() +
            ("camera" to ActionLabels.facingLabel(captureInfo.isRearCamera)) +
            ("processing_type" to ActionLabels.transformationLabel(transformationType))
}
