package com.bq.camera3.config

import com.bq.camera3.config.DeviceConfig.DeviceType

/**
 * Each device model maps to one fixed capability set, chosen once at construction. Any model not
 * listed falls to the else branch with every capability off.
 */
data class Bokeh(val deviceType: DeviceType) {

    val level: Int
    val dualCamera: Boolean
    val depthSupported: Boolean

    var intensity: Int = 0
        private set
    var highQuality: Boolean = false
        private set
    val portraitSupported: Boolean

    init {
        // Every branch must assign all four vals, or Kotlin rejects the init block. A new model
        // needs a full branch or it takes the else defaults.
        when(deviceType) {
            DeviceType.ZANGYA -> {
                level = 2
                depthSupported = true
                dualCamera = true
                portraitSupported = true
            }
            DeviceType.TOWA -> {
                level = 1
                depthSupported = true
                dualCamera = true
                portraitSupported = false
                // Only TOWA turns highQuality on. All other models keep the false default, and
                // intensity is never changed here, so it stays 0.
                highQuality = true
            }
            DeviceType.ZERO_6 -> {
                level = 2
                dualCamera = true
                depthSupported = true
                portraitSupported = true
            }
            DeviceType.ZANGYA_PRO -> {
                level = 2
                dualCamera = true
                depthSupported = true
                portraitSupported = true
            }
            else -> {
                level = 0
                dualCamera = false
                depthSupported = false
                portraitSupported = false
            }
        }
    }

    companion object

}
