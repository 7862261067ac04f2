/*
 * Marks the start of one capture's photosolid processing trace. It is labelled with the camera
 * facing and the transformation type, and it is keyed like its end action.
 */
package com.bq.camera3.camera.performance.actions.photo.photosolid

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties
import com.bq.camera3.camera.performance.actions.TransformationType

class PhotosolidProcessingStartAction(captureInfo: CaptureInfo, transformationType: TransformationType) : StartTracePerformanceAction {
    override val id = transformationType.shiftLeft(captureInfo.generationTimestamp)
    /**
     * The tag does not follow the class name: this action's traces carry low_light_processing.
     */
    override val tag = "low_light_processing"
    override val hitCounter = PerformanceProperties.DEFAULT_HIT_COUNTER
    /**
     * There are only two entries. Unlike HdrProcessingStartAction, no capture_type is added.
     */
    override val attributes = emptyMap<String, String>() +
            ("camera" to ActionLabels.facingLabel(captureInfo.isRearCamera)) +
            ("processing_type" to ActionLabels.transformationLabel(transformationType))
}
