/*
 * Three load states: IDLE, deferred manual AE mode load, ready to load.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

enum class ManualAeLoadState {
    IDLE,
    DEFER_LOAD_MANUAL_AE_MODE,
    READY_TO_LOAD_MANUAL_AE_MODE
}
