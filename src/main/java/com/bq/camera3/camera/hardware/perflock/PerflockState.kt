package com.bq.camera3.camera.hardware.perflock

/**
 * Records whether PerflockStore currently holds an acquired perflock.
 */
data class PerflockState(val enabled: Boolean = false)
