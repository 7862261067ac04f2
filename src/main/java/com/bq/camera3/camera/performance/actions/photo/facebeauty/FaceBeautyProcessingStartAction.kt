/*
 * Marks the start of one capture's face-beauty processing trace. It records which of the three
 * beauty effects were enabled, each as a yes/no label.
 */
package com.bq.camera3.camera.performance.actions.photo.facebeauty

import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties
import com.bq.camera3.camera.performance.actions.TransformationType

class FaceBeautyProcessingStartAction(captureInfo: CaptureInfo, skinWhitening: Boolean, faceSlender: Boolean, eyeEnlargement: Boolean) : StartTracePerformanceAction {
    /**
     * This is the same expression as in FaceBeautyProcessingEndAction, so a start and an end built
     * from the same CaptureInfo get equal keys.
     */
    override val id = TransformationType.TRANSFORM.shiftLeft(captureInfo.generationTimestamp)
    override val tag = "face_beauty_processing"
    override val hitCounter = PerformanceProperties.DEFAULT_HIT_COUNTER
    /**
     * There are four entries. processing_type is always the TRANSFORM label, and each flag goes
     * through ActionLabels.yesNoLabel.
     */
    override val attributes = emptyMap<String, String>() +
            ("processing_type" to ActionLabels.transformationLabel(TransformationType.TRANSFORM)) +
            ("face_slender" to ActionLabels.yesNoLabel(faceSlender)) +
            ("skin_whitening" to ActionLabels.yesNoLabel(skinWhitening)) +
            ("eye_enlargement" to ActionLabels.yesNoLabel(eyeEnlargement))
}
