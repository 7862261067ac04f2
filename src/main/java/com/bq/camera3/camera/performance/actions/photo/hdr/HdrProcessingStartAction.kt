/*
 * Marks the start of one capture's HDR processing trace. It is labelled with the camera facing,
 * the transformation type and the capture category of the photo mode.
 */
package com.bq.camera3.camera.performance.actions.photo.hdr

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties
import com.bq.camera3.camera.performance.actions.TransformationType

class HdrProcessingStartAction(captureInfo: CaptureInfo, transformationType: TransformationType) : StartTracePerformanceAction {
    /**
     * This is the same key expression as in HdrProcessingEndAction, so callers must pass the
     * matching transformationType to both actions.
     */
    override val id = transformationType.shiftLeft(captureInfo.generationTimestamp)
    override val tag = "hdr_processing"
    override val hitCounter = PerformanceProperties.DEFAULT_HIT_COUNTER
    /**
     * capture_type comes from ActionLabels.cameraModeCategory. No other start action here records
     * it.
     */
    override val attributes = emptyMap<String, String>() +
            ("camera" to ActionLabels.facingLabel(captureInfo.isRearCamera)) +
            ("processing_type" to ActionLabels.transformationLabel(transformationType)) +
            ("capture_type" to ActionLabels.cameraModeCategory(captureInfo.photoMode))
}
