package com.bq.camera3.camera.hardware.focusandexposure.common3a

/**
 * Current auto-focus status.
 */
enum class AfStatus {
    /**
     * Auto-focus trigger is not activated.
     */
    IDLE,
    /**
     * Trigger has ended, there is no user interaction
     */
    READY,
    /**
     * Focus is locked.
     */
    LOCKED,
    /**
     * There's a touch event that is attempting to trigger the AF.
     */
    TRIGGER_AF,
    /**
     * The lens has been triggered
     */
    FOCUSING,
}
