/*
 * Marks the end of one capture's face-beauty processing trace and records whether it succeeded.
 * Its key is built the same way as in FaceBeautyProcessingStartAction, so the two can be paired.
 */
package com.bq.camera3.camera.performance.actions.photo.facebeauty

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StopTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.TransformationType

class FaceBeautyProcessingEndAction(captureInfo: CaptureInfo, success: Boolean) : StopTracePerformanceAction {
    /**
     * This is a one-element list. The key always uses TRANSFORM; no caller-supplied type is
     * involved.
     */
    override val id = listOf(TransformationType.TRANSFORM.shiftLeft(captureInfo.generationTimestamp))
    override val attributes = mapOf(TransformationType.TRANSFORM.shiftLeft(captureInfo.generationTimestamp) to (emptyMap<String, String>() + ("success" to ActionLabels.yesNoLabel(success))))
}
