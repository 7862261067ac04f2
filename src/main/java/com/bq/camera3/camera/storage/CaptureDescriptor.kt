/*
 * Turns a photo's capture info into a short label made of a mode letter, a space, a processing
 * tag, an underscore and a detail tag, such as "A EC_0". All three parts are computed once in the
 * constructor, so describe() only joins stored strings. processingTag and detailTag both gate on
 * hdrCode and the manual mode: a manual photo without active HDR gets MS with manual control
 * values, active HDR gets EV values, and otherwise photosolid or exposure compensation decides.
 */
package com.bq.camera3.camera.storage

import android.annotation.SuppressLint
import android.content.Context
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrInfo
import com.bq.camera3.camera.hardware.session.output.photo.model.ManualModeInfo
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidState
import com.bq.camera3.camera.manualcontrols.ManualControlsFormatter
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues

internal class CaptureDescriptor(photoStorageInfo: PhotoData, private val context: Context) {

    /**
     * Any mode but PHOTO_AUTO or PHOTO_MANUAL gives null, which the template in describe() prints
     * as the text null; StorageNameFormatter creates this class only for those two modes.
     */
    private val modeName: String? = modeLetter(photoStorageInfo.captureInfo.photoMode)
    private val processingTag: String = processingTag(photoStorageInfo.captureInfo)
    private val detailTag: String = detailTag(photoStorageInfo.captureInfo)

    fun describe(): String {
        return "$modeName ${processingTag}_$detailTag"
    }

    private fun modeLetter(mode: CameraMode): String? {
        return when (mode) {
            CameraMode.PHOTO_AUTO -> "A"
            CameraMode.PHOTO_MANUAL -> "M"
            else -> null
        }
    }

    // 1 when HDR is active and the capture is neither a fallback nor an original capture
    private fun hdrCode(hdr: HdrInfo): Int {
        // A fallback or original capture forces 0, so those captures reach their own processing
        // tags rather than the EV detail.
        return if ((hdr.isHdrAutoEnabled || hdr.hdrValues.isManualModeEnabled)
            && !hdr.isFallbackApplied && !hdr.isOriginalCapture) 1 else 0
    }

    /**
     * Branch order settles overlaps: manual without active HDR is MS even with photosolid or HDR
     * flags set, a done photosolid (PSF) wins over an enabled one (PS), and fallback and original
     * captures are tagged before the HDR value checks. AUTO gives HDRA only while auto HDR is
     * enabled; if nothing matches the tag is EC.
     */
    private fun processingTag(info: CaptureInfo): String {
        val hdr: HdrInfo = info.hdrInfo
        val hdrState: Int = hdrCode(hdr)
        return when {
            info.photoMode == CameraMode.PHOTO_MANUAL && hdrState == 0 -> PROCESSING_TAG_MS
            info.photosolid.done -> PROCESSING_TAG_PS_F
            info.photosolid.enabled -> PROCESSING_TAG_PS
            hdr.isFallbackApplied -> PROCESSING_TAG_HDR_F
            hdr.isOriginalCapture -> PROCESSING_TAG_HDR_O
            hdr.hdrValues == CaptureSettingsValues.HdrValues.AUTO && hdr.isHdrAutoEnabled ->
                PROCESSING_TAG_HDR_A
            hdr.hdrValues == CaptureSettingsValues.HdrValues.MANUAL_DEFAULT -> PROCESSING_TAG_HDR
            hdr.hdrValues == CaptureSettingsValues.HdrValues.MANUAL_PLUS -> PROCESSING_TAG_HDR_P
            else -> PROCESSING_TAG_EC
        }
    }

    private fun detailTag(info: CaptureInfo): String {
        val hdr: HdrInfo = info.hdrInfo
        val hdrState: Int = hdrCode(hdr)
        return when {
            // Uses the same manual and hdrCode test as processingTag. An enabled photosolid that
            // is already done skips the photosolid branch and falls through to the HDR or exposure
            // compensation detail.
            info.photoMode == CameraMode.PHOTO_MANUAL && hdrState == 0 -> manualDetails(info.manualModeInfo)
            info.photosolid.enabled && !info.photosolid.done -> photosolidTag(info.photosolid)
            hdrState != 0 -> hdrTag(hdr)
            else -> {
                // The height field is compared with the manual exposure compensation AUTO value;
                // AUTO prints as 0, and a height of 2 prints as 2.
                val exposureCompensation = info.manualModeInfo.height
                if (exposureCompensation != CaptureSettings.ExposureCompensationInManualMode.AUTO)
                    exposureCompensation.toString()
                else "0"
            }
        }
    }

    /**
     * The middle value is fixed at 0, so negativeEv 2 and positiveEv 2 give "NEV-2 N-0 PEV-2".
     */
    private fun hdrTag(hdr: HdrInfo): String {
        return String.format("%s-%d %s-%d %s-%d",
            NEV, hdr.negativeEv,
            N, 0,
            PEV, hdr.positiveEv
        )
    }

    /**
     * Each control prints its value, or AUTO when it holds its sentinel: sensitivity 0,
     * ExposureTime.AUTO, ManualFocus.OFF or width Int.MIN_VALUE. Exposure compensation prints 0
     * instead, and white balance becomes a label index via ManualControlsFormatter. ISO 400 with
     * all else automatic gives "ISO-400 ET-AUTO MF-AUTO WB-AUTO EC-0".
     */
    private fun manualDetails(info: ManualModeInfo): String {
        val iso =
            if (info.sensitivity != 0) info.sensitivity.toString() else "AUTO"
        val exposureTime =
            if (info.exposureTime != CaptureSettings.ExposureTime.AUTO) info.exposureTime.toString() else "AUTO"
        val manualFocus =
            if (info.focusDistance != CaptureSettings.ManualFocus.OFF) info.focusDistance.toString() else "AUTO"
        val wb =
            if (info.width != Int.MIN_VALUE) ManualControlsFormatter.getWhiteBalanceLabelIndex(context, info.width).toString() else "AUTO"
        val ec =
            if (info.height != CaptureSettings.ExposureCompensationInManualMode.AUTO) info.height.toString() else "0"

        return String.format("%s-%s %s-%s %s-%s %s-%s %s-%s",
            ISO, iso,
            ET, exposureTime,
            MF, manualFocus,
            WB, wb,
            EC, ec
        )
    }

    /**
     * Each specifier must suit its field's type, %d an integer and %f or %.2f a floating value, or
     * String.format throws IllegalFormatConversionException. No locale is passed, so decimal
     * separators follow the device's default locale.
     */
    @SuppressLint("DefaultLocale")
    private fun photosolidTag(state: PhotosolidState): String {
        val config = state.result
        return String.format(
            "%s-%d %s-%d %s-%d %s-%f %s-%d %s-%f %s-%d %s-%f %s-%d %s-%d %s-%.2f %s-%d %s-%d  %s-%d %s-%d %s-%d %s-%d %s-%d %s-%d %s-%f %s-%f",
            //@formatter:off
            R, config.minIso,
            PT, config.numImages,
            PM, config.picturesMerged,
            BC, config.blur,
            LNT, config.picturesMerged,
            LN, config.lumaNoiseReduction,
            CNT, config.picturesMerged,
            CN, config.chromaNoiseReduction,
            CNI, config.chromaNoiseReductionIteration,
            SH, config.sharpness,
            ST, config.sharpnessEnhanceThreshold,
            GN, config.gain,
            SA, config.saturationLevel,
            GM, config.gamma,
            CT, config.contrast,
            AS, config.autoScaling,
            GBS, config.gaussBlurSigma,
            TP, config.texturePreservation,
            WU, config.weakUvnrIteration,
            ES1, config.enhanceScales1,
            ES2, config.enhanceScales2
            //@formatter:on
        )
    }

    companion object {
        private const val PROCESSING_TAG_PS = "PS"
        private const val PROCESSING_TAG_PS_F = "PSF"
        private const val PROCESSING_TAG_HDR_P = "HDR+"
        private const val PROCESSING_TAG_HDR = "HDR"
        private const val PROCESSING_TAG_HDR_A = "HDRA"
        private const val PROCESSING_TAG_HDR_O = "HDRO"
        private const val PROCESSING_TAG_HDR_F = "HDRF"
        private const val PROCESSING_TAG_EC = "EC"
        private const val PROCESSING_TAG_MS = "MS"

        private const val R = "R"
        private const val PT = "PT"
        private const val PM = "PM"
        private const val BC = "BC"
        private const val LNT = "LNT"
        private const val LN = "LN"
        private const val CNT = "CNT"
        private const val CN = "CN"
        private const val CNI = "CNI"
        private const val SH = "SH"
        private const val ST = "ST"
        private const val GN = "GN"
        private const val SA = "SA"
        private const val GM = "GM"
        private const val CT = "CT"
        private const val AS = "AS"
        private const val GBS = "GBS"
        private const val TP = "TP"
        private const val WU = "WU"
        private const val ES1 = "ES1"
        private const val ES2 = "ES2"

        private const val ISO = "ISO"
        private const val ET = "ET"
        private const val MF = "MF"
        private const val WB = "WB"
        private const val EC = "EC"
        private const val N = "N"
        private const val PEV = "PEV"
        private const val NEV = "NEV"
    }
}
