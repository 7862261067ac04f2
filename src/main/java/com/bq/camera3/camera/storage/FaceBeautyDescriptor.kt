/*
 * Builds the label for a face beauty photo as "B", a face count and a beauty summary, both
 * computed once at construction. The face count comes from the capture result's face statistics
 * and counts only faces scoring at least MINIMUM_CONFIDENCE; the beauty part is either the single
 * token FBF or three option values, depending on whether the options are enabled.
 */
package com.bq.camera3.camera.storage

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.Face
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyOptions
import java.util.Arrays
import java.util.Locale
import java.util.function.Predicate

internal class FaceBeautyDescriptor(private val photoStorageInfo: PhotoData) {

    companion object {
        private const val FD = "FD"
        private const val FBFS = "FBFS"
        private const val FBSS = "FBSS"
        private const val FBEE = "FBEE"
        private const val FBF = "FBF"
        private const val MINIMUM_CONFIDENCE = 50
    }

    /**
     * Requires a non-null captureResult; the !! throws NullPointerException during construction
     * otherwise.
     */
    private val faceSummary: String = faceCountText(photoStorageInfo.captureResult!!)
    private val beautySummary: String = faceBeautyText(photoStorageInfo.captureInfo.faceBeauty)

    fun describe(): String {
        return "B $faceSummary $beautySummary"
    }

    private fun faceBeautyText(options: FaceBeautyOptions): String {
        val faceBeautyDetails: String
        if (options.enabled) {
            faceBeautyDetails = String.format("%s", FBF)
        } else {
            // Tokens and values join with no separator, so values 3, 2 and 1 give "FBSS3 FBFS2
            // FBEE1".
            faceBeautyDetails = String.format(Locale.getDefault(), "%s%d %s%d %s%d",
                FBSS, options.skinWhiteningValues.value,
                FBFS, options.faceSlenderValues.value,
                FBEE, options.eyeEnlargementValues.value
            )
        }
        return faceBeautyDetails
    }

    private fun faceCountText(result: TotalCaptureResult): String {
        // Faces scoring 30, 60 and 90 give "FD2", since only scores of 50 or more pass the
        // predicate.
        return String.format(Locale.getDefault(),"%s%d",
            FD, Arrays.stream<Face>(result[CaptureResult.STATISTICS_FACES]).filter(ConfidentFacePredicate).count()
        )
    }

    private object ConfidentFacePredicate : Predicate<Face> {
        override fun test(face: Face): Boolean {
            return hasHighScore(face)
        }

        private fun hasHighScore(face: Face): Boolean {
            return face.score >= MINIMUM_CONFIDENCE
        }
    }

}
