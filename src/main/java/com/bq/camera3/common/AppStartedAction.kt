/*
 * Signals app start as an open-camera performance start, carrying the mode, camera id and barcode
 * flag, that is also an application-opened action.
 */
package com.bq.camera3.common

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.performance.actions.camera.OpenCameraPerformanceStartAction
import com.bq.camera3.common.log.ApplicationOpenedAction

/**
 * Action to notify that the app has been started.
 */
class AppStartedAction(
    cameraMode: CameraMode,
    cameraId: String,
    loadBarcodeLib: Boolean
) : OpenCameraPerformanceStartAction(cameraMode, cameraId, loadBarcodeLib), ApplicationOpenedAction {

    /**
     * Fixed text; no fields are printed.
     */
    override fun toString(): String {
        return "AppStartedAction{}"
    }
}
