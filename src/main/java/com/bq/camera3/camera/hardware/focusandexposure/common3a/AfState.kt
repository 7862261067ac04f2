package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.hardware.camera2.CaptureResult

/**
 * State of the Focus state machine.
 */
enum class AfState(val value: Int) {
    /**
     * The lens is not doing anything.
     */
    INACTIVE(CaptureResult.CONTROL_AF_STATE_INACTIVE),
    /**
     * AF is performing a passive scan.
     */
    PASSIVE_SCAN(CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN),
    /**
     * AF has a good focus from a passive scan.
     */
    PASSIVE_FOCUSED(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED),
    /**
     * An AF trigger has been received but the lens is not in focus yet.
     */
    ACTIVE_SCAN(CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN),
    /**
     * AF has found a good focus for the current scene.
     *
     * The lens locked at that position.
     */
    FOCUSED_LOCKED(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED),
    /**
     * AF has failed to find focus for the current scene.
     *
     * The lens locked at the current position without having found a focus state.
     */
    NOT_FOCUSED_LOCKED(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED),
    /**
     * AF has finished a passive scan without finding focus.
     */
    PASSIVE_UNFOCUSED(CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED);

    /**
     * True only for the two states where the lens has reached focus; NOT_FOCUSED_LOCKED is locked
     * but not focused, and PASSIVE_UNFOCUSED is not focused either.
     */
    val isFocused: Boolean
        get() = this == PASSIVE_FOCUSED || this == FOCUSED_LOCKED

    companion object {
        /**
         * Throws NoSuchElementException for an AF state integer that matches no constant.
         */
        fun fromValue(value: Int): AfState = AfState.values().first { value == it.value }
    }
}
