/*
 * Describes the start of a camera-switch trace with id 1002 and tag change_camera. Its attributes
 * label the current camera, the camera being switched to, and the category and submode label of
 * the current mode. Any camera id other than "0" or "1" makes construction throw
 * IllegalArgumentException.
 */
package com.bq.camera3.camera.performance.actions.camera

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties

open class ChangeCameraPerformanceStartAction(cameraMode: CameraMode, cameraId: String) : StartTracePerformanceAction {
    /**
     * Also one of the ids in CameraOpenedPerformanceAction's list.
     */
    override val id = 1002L
    override val tag: String = "change_camera"
    override val hitCounter: Int = PerformanceProperties.DEFAULT_HIT_COUNTER

    /**
     * Built at construction: cameraId "0" gives to_camera "front" and cameraId "1" gives "rear".
     */
    override val attributes: Map<String, String> =
        mapOf(
            "from_camera" to ActionLabels.cameraIdToFacing(cameraId),
            "to_camera" to generateCameraToAttribute(cameraId),
            "mode" to ActionLabels.cameraModeCategory(cameraMode),
            "submode" to ActionLabels.cameraModeLabel(cameraMode)
        )

    // The target of a switch is the opposite of the current camera.
    private fun generateCameraToAttribute(cameraId: String): String =
        when (cameraId) {
            "0" -> "front"
            "1" -> "rear"
            else -> throw IllegalArgumentException("$cameraId value is not supported")
        }
}
