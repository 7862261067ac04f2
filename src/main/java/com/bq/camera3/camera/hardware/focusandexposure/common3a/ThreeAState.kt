/*
 * Holds an immutable snapshot of autofocus and autoexposure state, along with the preview and crop
 * rectangles, the manual AE load state, and the low-light and ISO flags. applyCaptureResult merges
 * a partial capture result into a new snapshot. The touch and region queries read only the nested
 * AF and AE states.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.Rect

data class ThreeAState(
    @JvmField val afState: AutoFocusState = AutoFocusState(),
    @JvmField val aeState: AutoExposureState = AutoExposureState(),
    @JvmField val manualAeLoadState: ManualAeLoadState = ManualAeLoadState.IDLE,
    @JvmField val previewContainerRect: Rect? = null,
    @JvmField val cameraSensorCropRect: Rect? = null,
    @JvmField val isPhotosolidLowLightScenario: Boolean = false,
    @JvmField val isTetracellLowLightScenario: Boolean = false,
    @JvmField val isoAboveThreshold: Boolean = false,
    @JvmField val isoAboveMax: Boolean = false
) {

    /**
     * True while a touch point drives AF or AE.
     */
    fun isTouchActive(): Boolean = afState.touchPoint != null || aeState.touchPoint != null

    /**
     * Returns true when either the AF or the AE region list has entries, and false only when both
     * are empty.
     */
    fun hasMeteringRegions(): Boolean =
        afState.regionsList.isNotEmpty() || aeState.regionsList.isNotEmpty()

    /**
     * Each field the result leaves null keeps its current value, so a partial result overwrites
     * only what it carries. For example, a result with afMode set and afState null changes only
     * the AF mode. manualAeLoadState and both rectangles are never changed here.
     */
    fun applyCaptureResult(captureResultStateFor3a: FaceRegionsResult): ThreeAState {
        // copy keeps the existing touchPoint and regionsList, so merging a capture result does not
        // end an active touch.
        val afState = this.afState.copy(
            mode = captureResultStateFor3a.afMode ?: this.afState.mode,
            state = captureResultStateFor3a.afState ?: this.afState.state,
            lensFocusDistance = captureResultStateFor3a.lensFocusDistance
                ?: this.afState.lensFocusDistance
        )

        val aeState = this.aeState.copy(
            mode = captureResultStateFor3a.aeMode ?: this.aeState.mode,
            state = captureResultStateFor3a.aeState ?: this.aeState.state
        )

        val photosolidLowLightScenario = captureResultStateFor3a.isPhotosolidLowLightScenario
            ?: this.isPhotosolidLowLightScenario

        val tetracellLowLightScenario = captureResultStateFor3a.isTetracellLowLightScenario
            ?: this.isTetracellLowLightScenario

        return copy(afState = afState, aeState = aeState,
                    isPhotosolidLowLightScenario = photosolidLowLightScenario,
                    isTetracellLowLightScenario = tetracellLowLightScenario,
                    isoAboveThreshold = captureResultStateFor3a.isoAboveThreshold ?: this.isoAboveThreshold,
                    isoAboveMax = captureResultStateFor3a.isoAboveMax ?: this.isoAboveMax)
    }
}
