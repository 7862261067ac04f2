package com.bq.camera3.camera.hardware.focusandexposure.common3a

/**
 * Current auto-exposure status.
 */
enum class AeStatus {
    /**
     * Auto-exposure trigger is not activated.
     */
    IDLE,
    /**
     * Trigger has ended, there is no user interaction
     */
    READY,
    /**
     * Search is being performed.
     */
    SEARCHING,
    /**
     * Exposure is locked and won't change.
     */
    LOCKED
}
