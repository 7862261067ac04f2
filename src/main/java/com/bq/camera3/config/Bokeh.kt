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

    // Single-camera (software) bokeh per side, the dual-camera preview engine and an always-on
    // effect. They stay false unless a branch below turns them on.
    var frontSingleCameraBokeh: Boolean = false
        private set
    var rearSingleCameraBokeh: Boolean = false
        private set
    var isPreviewEngineEnabled: Boolean = false
        private set
    var isAlwaysOn: Boolean = false
        private set
    // Bokeh photos the pipeline may process at once
    val maxBokehImages: Int = 2

    val isSingleCameraBokeh: Boolean get() = frontSingleCameraBokeh || rearSingleCameraBokeh
    // Portrait opens on the rear camera when the rear side has a bokeh of its own.
    val isRearFacing: Boolean get() = dualCamera || rearSingleCameraBokeh

    fun supportsFrontSingleCameraBokeh() = frontSingleCameraBokeh
    fun supportsRearSingleCameraBokeh() = rearSingleCameraBokeh

    init {
        // Every branch must assign all four vals, or Kotlin rejects the init block. A new model
        // needs a full branch or it takes the else defaults.
        when(deviceType) {
            DeviceType.ZANGYA -> {
                level = 2
                depthSupported = true
                dualCamera = true
                portraitSupported = true
                frontSingleCameraBokeh = true
                isPreviewEngineEnabled = true
            }
            DeviceType.TOWA -> {
                level = 1
                depthSupported = true
                dualCamera = true
                portraitSupported = false
                // Only TOWA turns highQuality on. All other models keep the false default, and
                // intensity is never changed here, so it stays 0.
                highQuality = true
                // Without a portrait mode, TOWA keeps its depth effect on in every light.
                isAlwaysOn = true
            }
            DeviceType.ZERO_6 -> {
                level = 2
                dualCamera = true
                depthSupported = true
                portraitSupported = true
                frontSingleCameraBokeh = true
                isPreviewEngineEnabled = true
            }
            DeviceType.ZANGYA_PRO -> {
                level = 2
                dualCamera = true
                depthSupported = true
                portraitSupported = true
                frontSingleCameraBokeh = true
                isPreviewEngineEnabled = true
            }
            // One rear camera: portrait comes from single-camera bokeh on both sides.
            DeviceType.BARDOCK, DeviceType.BARDOCK_PREMIUM -> {
                level = 1
                dualCamera = false
                depthSupported = false
                portraitSupported = true
                frontSingleCameraBokeh = true
                rearSingleCameraBokeh = true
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
