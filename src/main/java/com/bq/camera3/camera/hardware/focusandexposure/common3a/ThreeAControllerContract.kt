package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF
import android.hardware.camera2.TotalCaptureResult

/**
 * Every method takes a ThreeAState and returns a new one or a result object, so callers publish
 * the returned value themselves.
 */
interface ThreeAControllerContract {

    /**
     * Processes a result from the camera and checks whether any of the fields that
     * represent the 3A states of the camera have changed. It adds the fields which
     * have changed into pendingUpdate which it returns.
     *
     * @param state The current state.
     * @param result The result coming from the camera.
     * @return FaceRegionsResult which may contain fields if some of them changed
     */
    fun applyCaptureResult(state: ThreeAState, result: TotalCaptureResult): FaceRegionsResult

    /**
     * Figures out which states should be set for touch to focus when a new touch event is received.
     *
     * Auto focus and auto exposure are only moved to the touch point when their status is not
     * [AfStatus.IDLE] / [AeStatus.IDLE] and the current camera capabilities allow it.
     *
     * @return The resulting state
     */
    fun startTouchFocus(state: ThreeAState, touchPoint: PointF): ThreeAState

    /**
     * Resets the AF and AE to READY, clearing their touch points and regions. A LOCKED status
     * is kept unless [withEvInterruption] is true.
     *
     * @param withEvInterruption Whether this is part of an EV interruption or not
     * @return The resulting state of the 3A
     */
    fun resetFocusLock(state: ThreeAState, withEvInterruption: Boolean): ThreeAState

    /**
     * Locks the exposure at [touchPoint] setting the regions list with a normalized region
     * which corresponds to the touch point inside [ThreeAState.activeRegion].
     *
     * @param state Initial three A state
     * @param touchPoint Point to lock exposure at
     * @return The resulting state of the 3A
     */
    fun lockAutoExposure(state: ThreeAState, touchPoint: PointF): ThreeAState
}
