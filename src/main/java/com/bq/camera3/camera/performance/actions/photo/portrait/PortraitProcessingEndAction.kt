/*
 * Marks the end of one capture's portrait processing trace and adds a success label. Its key comes
 * from the caller's transformation type and the capture's generationTimestamp.
 */
package com.bq.camera3.camera.performance.actions.photo.portrait

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StopTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.TransformationType

class PortraitProcessingEndAction(captureInfo: CaptureInfo, transformationType: TransformationType, success: Boolean) : StopTracePerformanceAction {
    /**
     * The key matches PortraitProcessingStartAction's only if both actions receive the same
     * transformationType.
     */
    override val id = listOf(transformationType.shiftLeft(captureInfo.generationTimestamp))
    override val attributes = mapOf(transformationType.shiftLeft(captureInfo.generationTimestamp) to (emptyMap<String, String>() + ("success" to ActionLabels.yesNoLabel(success))))
}
