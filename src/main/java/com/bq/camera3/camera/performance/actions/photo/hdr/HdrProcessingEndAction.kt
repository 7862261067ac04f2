/*
 * Marks the end of one capture's HDR processing trace and adds a success label. Its key comes from
 * the caller's transformation type and the capture's generationTimestamp.
 */
package com.bq.camera3.camera.performance.actions.photo.hdr

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StopTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.TransformationType

class HdrProcessingEndAction(captureInfo: CaptureInfo, transformationType: TransformationType, success: Boolean) : StopTracePerformanceAction {
    /**
     * The key matches HdrProcessingStartAction's only if both actions receive the same
     * transformationType for the capture.
     */
    override val id = listOf(transformationType.shiftLeft(captureInfo.generationTimestamp))
    override val attributes = mapOf(transformationType.shiftLeft(captureInfo.generationTimestamp) to (emptyMap<String, String>() + ("success" to ActionLabels.yesNoLabel(success))))
}
