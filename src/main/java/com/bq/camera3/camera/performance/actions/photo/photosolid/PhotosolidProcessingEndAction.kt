/*
 * Marks the end of one capture's photosolid processing trace and adds a success label. Its key
 * comes from the caller's transformation type and the capture's generationTimestamp.
 */
package com.bq.camera3.camera.performance.actions.photo.photosolid

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StopTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.TransformationType

class PhotosolidProcessingEndAction(captureInfo: CaptureInfo, transformationType: TransformationType, success: Boolean) : StopTracePerformanceAction {
    /**
     * The key matches PhotosolidProcessingStartAction's only if both actions receive the same
     * transformationType.
     */
    override val id = listOf(transformationType.shiftLeft(captureInfo.generationTimestamp))
    override val attributes = mapOf(transformationType.shiftLeft(captureInfo.generationTimestamp) to (emptyMap<String, String>() + ("success" to ActionLabels.yesNoLabel(success))))
}
