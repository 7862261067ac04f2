/*
 * Describes the start of a mode-change trace and tells a photo/video switch apart from a change
 * inside the same family. A switch gets id 1003, tag change_mode and attributes naming both mode
 * categories. Any other change gets id 1004, tag change_submode and attributes naming both submode
 * labels. The camera facing comes from cameraId in both cases.
 */
package com.bq.camera3.camera.performance.actions.camera

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.performance.StartTracePerformanceAction
import com.bq.camera3.camera.performance.actions.ActionLabels
import com.bq.camera3.camera.performance.actions.PerformanceProperties

open class ChangeModePerformanceStartAction(oldMode: CameraMode, newMode: CameraMode, cameraId: String) : StartTracePerformanceAction {
    /**
     * For example, a video mode to a photo mode gives 1003, and two photo modes give 1004.
     */
    override val id: Long = if (isSwitchingMode(oldMode, newMode)) 1003L
    else 1004L
    override val tag: String = if (isSwitchingMode(oldMode, newMode)) "change_mode" else "change_submode"
    override val hitCounter: Int = PerformanceProperties.DEFAULT_HIT_COUNTER

    /**
     * The switch variant adds the new submode, and the submode variant adds the new mode category,
     * so each event carries both levels.
     */
    override val attributes: Map<String, String> = if (isSwitchingMode(oldMode, newMode)) {
        mapOf(
            "camera" to ActionLabels.cameraIdToFacing(cameraId),
            "from_mode" to ActionLabels.cameraModeCategory(oldMode),
            "to_mode" to ActionLabels.cameraModeCategory(newMode),
            "submode" to ActionLabels.cameraModeLabel(newMode)
        )
    } else {
        mapOf(
            "camera" to ActionLabels.cameraIdToFacing(cameraId),
            "from_submode" to ActionLabels.cameraModeLabel(oldMode),
            "to_submode" to ActionLabels.cameraModeLabel(newMode),
            "mode" to ActionLabels.cameraModeCategory(newMode)
        )
    }

    /**
     * This is true only when one mode is video and the other is photo. Two modes of the same kind,
     * or a mode that is neither, count as a submode change.
     */
    private fun isSwitchingMode(oldMode: CameraMode, newMode: CameraMode): Boolean {
        return (oldMode.isVideo() && newMode.isPhoto()) || (oldMode.isPhoto() && newMode.isVideo())
    }
}
