/*
 * Turns camera ids, camera modes, transformation types and capture results into short lowercase
 * string labels. Each function is stateless and maps its input straight to one label, and the
 * boolean helpers simply pick between two words. Unsupported camera ids, and modes that are
 * neither photo nor video, throw IllegalArgumentException instead of getting a label. captureLabel
 * builds on the others, asking isFlashFired about the raw capture result and hdrLabel about HDR
 * captures.
 */
package com.bq.camera3.camera.performance.actions

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues
import com.bq.camera3.camera.storage.PhotoData

object ActionLabels {

    /**
     * Only ids "0" and "1" are accepted; any other id, such as "2", throws instead of getting a
     * default.
     */
    fun cameraIdToFacing(cameraId: String): String =
            when (cameraId) {
                "0" -> "rear"
                "1" -> "front"
                else -> throw IllegalArgumentException("$cameraId value is not supported")
            }

    /**
     * Photo is checked before video, so a mode that reports both is labeled "photo".
     */
    fun cameraModeCategory(cameraMode: CameraMode): String {
        return when {
            cameraMode.isPhoto() -> "photo"
            cameraMode.isVideo() -> "video"
            else -> throw IllegalArgumentException("$cameraMode value is not supported")
        }
    }

    fun cameraModeLabel(cameraMode: CameraMode): String {
        return when (cameraMode) {
            CameraMode.PHOTO_AUTO -> "auto"
            CameraMode.PHOTO_MANUAL -> "manual"
            CameraMode.PORTRAIT -> "portrait"
            CameraMode.PHOTO_BEAUTY -> "beauty"
            CameraMode.PANORAMA -> "panorama"
            CameraMode.VIDEO -> "video"
            CameraMode.TIMELAPSE -> "timelapse"
            CameraMode.SLOWMOTION -> "slow_motion"
            CameraMode.FASTMOTION -> "fast_motion"
        }
    }

    fun transformationLabel(type: TransformationType): String {
        return when (type) {
            TransformationType.ENCODE_YUV_TO_JPEG -> "yuv_to_jpeg"
            TransformationType.ENCODE_JPEG_TO_YUV -> "jpeg_to_yuv"
            TransformationType.TRANSFORM -> "transform"
            TransformationType.ROTATE -> "rotate"
            TransformationType.REDUCE -> "reduce"
            TransformationType.MIRROR -> "mirror"
        }
    }

    /**
     * Only AUTO and MANUAL_PLUS get their own label; every other HDR value falls back to plain
     * "hdr".
     */
    fun hdrLabel(captureInfo: CaptureInfo): String =
            when (captureInfo.hdrInfo.getHdrValues()) {
                CaptureSettingsValues.HdrValues.AUTO -> "hdr_auto"
                CaptureSettingsValues.HdrValues.MANUAL_PLUS -> "hdr_plus"
                else -> "hdr"
            }

    /**
     * The order of checks sets precedence: a fired flash beats microvideo and the capture type, so
     * an HDR shot with the flash fired is labeled "flash". Capture types not listed here become
     * "any".
     */
    fun captureLabel(info: PhotoData): String {
        return when {
            isFlashFired(info.captureResult) -> "flash"
            info.captureInfo.isMicrovideo -> "microvideo"
            else -> when (info.captureInfo.photoCaptureType) {
                CaptureType.YUV -> "yuv"
                CaptureType.JPEG -> "jpeg"
                CaptureType.DNG -> "dng"
                CaptureType.HDR -> hdrLabel(info.captureInfo)
                CaptureType.BURST -> "burst"
                CaptureType.WDR -> "wdr"
                CaptureType.PHOTOSOLID -> "photosolid"
                CaptureType.LUCKY_SHOT -> "lucky_shot"
                CaptureType.SNAPSHOT -> "snapshot"
                CaptureType.BOKEH_DUALCAM -> "bokeh_dualcam"
                CaptureType.BOKEH_SINGLECAM -> "bokeh_singlecam"
                else -> "any"
            }
        }
    }

    /**
     * Returns false when the result is null or carries no AE mode.
     */
    fun isFlashFired(result: TotalCaptureResult?): Boolean {
        result ?: return false

        val aeMode: Int? = result.get(CaptureResult.CONTROL_AE_MODE)
        val flashState: Int? = result.get(CaptureResult.FLASH_STATE)

        return when {
            aeMode == null -> false
            // Flash was not fired
            aeMode == CaptureResult.CONTROL_AE_MODE_ON -> false
            aeMode == CaptureResult.CONTROL_AE_MODE_OFF -> false
            // Flash was fired because manual flash
            aeMode == CaptureResult.CONTROL_AE_MODE_ON_ALWAYS_FLASH -> true
            // Flash was fired if the flash state is FIRED
            aeMode == CaptureResult.CONTROL_AE_MODE_ON_AUTO_FLASH &&
                    flashState == CaptureResult.FLASH_STATE_FIRED -> true
            else -> false
        }
    }

    fun temperatureLabel(warm: Boolean) = if (warm) "warm" else "cold"

    fun facingLabel(rear: Boolean) = if (rear) "rear" else "front"

    fun yesNoLabel(yes: Boolean) = if (yes) "yes" else "no"
}
