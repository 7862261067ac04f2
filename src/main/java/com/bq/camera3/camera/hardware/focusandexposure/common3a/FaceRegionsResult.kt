/*
 * Collects the 3A, low-light, ISO and face values parsed from a single capture result so the
 * caller can apply only the ones present. The properties are exposed to Java as plain fields.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.Rect
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetected
import java.util.ArrayList

/**
 * Pending update read off one capture result: a null field means "no change", so only the fields
 * that changed are applied to the state. One instance is reused and cleared with [reset].
 */
class FaceRegionsResult {
    @JvmField var afMode: AfMode? = null
    @JvmField var afState: AfState? = null
    @JvmField var aeMode: AeMode? = null
    @JvmField var aeState: AeState? = null
    @JvmField var lensFocusDistance: Float? = null
    @JvmField var isPhotosolidLowLightScenario: Boolean? = null
    @JvmField var isTetracellLowLightScenario: Boolean? = null
    @JvmField var isoAboveThreshold: Boolean? = null
    @JvmField var isoAboveMax: Boolean? = null
    @JvmField var faces: ArrayList<FaceDetected>? = null
    @JvmField var bokehFaces: ArrayList<Rect>? = null

    /**
     * Nulls every field, including the face lists, whose references are dropped rather than
     * emptied; a field left out here would be applied again from an older result.
     */
    fun reset() {
        afMode = null
        afState = null
        aeMode = null
        aeState = null
        lensFocusDistance = null
        isPhotosolidLowLightScenario = null
        isTetracellLowLightScenario = null
        isoAboveThreshold = null
        isoAboveMax = null
        faces = null
        bokehFaces = null
    }
}
