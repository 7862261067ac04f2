/*
 * Describes the start of the camera-open trace, with id 1001 and tag open. Its attributes give the
 * camera facing, the mode category, the submode label and a label derived from the start flag.
 */
package com.bq.camera3.camera.performance.actions.camera

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties

open class OpenCameraPerformanceStartAction(cameraMode: CameraMode, cameraId: String, start: Boolean) : StartTracePerformanceAction {
    override val id = 1001L
    override val tag: String = "open"
    override val hitCounter: Int = PerformanceProperties.DEFAULT_HIT_COUNTER

    /**
     * The start flag goes through temperatureLabel, so it is reported as a label and not as true
     * or false.
     */
    override val attributes: Map<String, String> =
        mapOf(
            "camera" to ActionLabels.cameraIdToFacing(cameraId),
            "mode" to ActionLabels.cameraModeCategory(cameraMode),
            "submode" to ActionLabels.cameraModeLabel(cameraMode),
            "start" to ActionLabels.temperatureLabel(start)
        )
}
