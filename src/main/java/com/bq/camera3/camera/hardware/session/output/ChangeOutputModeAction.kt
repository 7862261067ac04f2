/*
 * Carries the old mode, new mode and camera id into the mode-change performance start action.
 */
package com.bq.camera3.camera.hardware.session.output

import com.bq.camera3.camera.performance.actions.camera.ChangeModePerformanceStartAction

data class ChangeOutputModeAction(private val oldMode: CameraMode, val mode: CameraMode, private val cameraId: String)
    : ChangeModePerformanceStartAction(oldMode, mode, cameraId) {}
