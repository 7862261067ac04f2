package com.bq.camera3.camera.storage

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.Face
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyOptions
import timber.log.Timber
import java.util.Arrays
import java.util.Locale
import java.util.function.Predicate

/**
 * Receives a [PhotoData] and makes a String out of it with the camera state in it.
 */
class PhotoLabel(photoStorageInfo: PhotoData) {
    /*
    Information stored:
    - Capture type (DBF for Dualcam Bokeh On, DBOK for Dualcam Bokeh Off, SBF for Singlecam Bokeh On, SBOK for Singlecam Bokeh Off)
    - Bokeh Blur (from bokehInfo.bokehBlurValue)
    - Face Detection (FD followed by the number of faces detected with a score of at least 50)
    - Face Beauty Enabled (FBF)
    - Face Beauty Skin Whitening Level (FBSS)
     */
    private val captureCode: String = captureCode(photoStorageInfo.captureInfo)
    /**
     * Throws if the bokeh blur value was never set, whatever the capture type.
     */
    private val bokehBlur: String = Integer.toString(photoStorageInfo.captureInfo.bokeh.level!!)
    /**
     * Throws if the capture carries no result, so a label can only be built after the capture
     * result has arrived.
     */
    private val faceCode: String = faceCode(photoStorageInfo.captureResult!!)
    private val faceBeautyCode: String = faceBeautyCode(photoStorageInfo.captureInfo.faceBeauty)

    fun build(): String {
        // With a dual-camera bokeh capture, blur 7, two confident faces and beauty enabled, this
        // gives "P DBF_7 FD2 FBF".
        return "P ${captureCode}_$bokehBlur $faceCode $faceBeautyCode"
    }

    private fun captureCode(info: CaptureInfo): String {
        return when (info.photoCaptureType) {
            CaptureType.BOKEH_DUALCAM -> if (!info.bokeh.active) "DBOK" else "DBF"
            CaptureType.BOKEH_SINGLECAM -> if (!info.bokeh.active) "SBOK" else "SBF"
            else -> {
                Timber.e("Wrong capture type to write in the user comment")
                // Any capture type other than the two bokeh ones still yields a label, with this
                // text in place of the code.
                return "Wrong capture type"
            }
        }
    }

    private fun faceBeautyCode(faceBeautyInfo: FaceBeautyOptions) : String {
        // When enabled only the "FBF" flag is written; the three levels are written only when
        // disabled.
        return if (faceBeautyInfo.enabled) {
            String.format("%s", "FBF")
        } else {
            String.format(Locale.getDefault(), "%s%d %s%d %s%d", "FBSS", faceBeautyInfo.skinWhiteningValues.value, "FBFS", faceBeautyInfo.faceSlenderValues.value, "FBEE", faceBeautyInfo.eyeEnlargementValues.value)
        }
    }

    private fun faceCode(result: TotalCaptureResult): String {
        // Counts only confident faces, so with three detected faces scoring 30, 50 and 90 this
        // gives "FD2".
        return String.format(Locale.getDefault(), "%s%d", "FD",
                Arrays.stream(result.get(CaptureResult.STATISTICS_FACES))
                        .filter(FaceScoreFilter)
                        .count())
    }

    private object FaceScoreFilter : Predicate<Face> {
        override fun test(face: Face): Boolean {
            return isConfident(face)
        }

        fun isConfident(face: Face): Boolean {
            // Scores at 50 or above count as confident; a face scoring exactly 50 is included.
            return face.score >= 50
        }
    }
}
