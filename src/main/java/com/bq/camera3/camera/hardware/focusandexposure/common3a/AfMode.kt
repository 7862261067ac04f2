package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.hardware.camera2.CaptureRequest

/**
 * Determines the algorithm used by the camera to calculate auto focus.
 */
enum class AfMode(val value: Int) {
    /**
     * The lens is manually focused and does not change.
     */
    OFF(CaptureRequest.CONTROL_AF_MODE_OFF),
    /**
     * Basic automatic focus mode.
     *
     * In this mode, the lens does not move unless the autofocus trigger action is called.
     */
    AUTO(CaptureRequest.CONTROL_AF_MODE_AUTO),
    /**
     * Close-up focusing mode.
     *
     * In this mode, the lens does not move unless the autofocus trigger action is called.
     */
    MACRO(CaptureRequest.CONTROL_AF_MODE_MACRO),
    /**
     * In this mode, the AF algorithm modifies the lens position continually to attempt a best focus
     * for the current scene, suited for video recording.
     */
    CONTINUOUS_VIDEO(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO),
    /**
     * In this mode, the AF algorithm modifies the lens position continually to attempt a best focus
     * for the current scene, suited for taking pictures.
     */
    CONTINUOUS_PICTURE(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE),
    /**
     * Extended depth of field mode.
     */
    EDOF(CaptureRequest.CONTROL_AF_MODE_EDOF);

    /**
     * Maps the raw camera2 AF mode integer back to the enum, as read from a capture result.
     */
    companion object {
        /**
         * first() throws NoSuchElementException when no constant carries the value, so an unknown
         * AF mode reported by the camera fails here instead of returning null.
         */
        fun fromValue(value: Int): AfMode = AfMode.values().first { value == it.value }
    }
}
