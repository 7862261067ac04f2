/*
 * Converts camera settings and Camera2 capture metadata into the strings and numbers sent as
 * analytics property values. Mappers over enums with no else branch cover every constant, so
 * adding a constant breaks compilation until it is mapped. Mappers with an else branch log an
 * AnalyticsException to Crashlytics for the unknown value. They then return a sentinel (-1 or
 * "undefined"), so event building carries on instead of throwing.
 */
package com.bq.camera3.camera.analytics.photo

import android.hardware.camera2.CaptureResult
import com.bq.camera3.camera.analytics.AnalyticsException
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardwarekeys.HardwareKey
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues.*
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues
import com.crashlytics.android.Crashlytics

object EventValueMapper {

  fun aspectRatioToString(aspectRatio: PhotoSettingsValues.CameraFormatValues): String {
    return when (aspectRatio) {
      PhotoSettingsValues.CameraFormatValues.FOUR_THREE -> "4:3"
      PhotoSettingsValues.CameraFormatValues.SIXTEEN_NINE -> "16:9"
      PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE -> "18:9"
    }
  }

  /**
   * A resolution outside the listed set is logged and reported as -1, so -1 in the data marks an
   * unmapped size.
   */
  fun resolutionToMegapixels(resolution: CameraResolutionValues): Int {
    return when (resolution) {
      RES_20MP -> 20
      RES_16MP -> 16
      RES_13MP -> 13
      RES_12MP -> 12
      RES_10MP -> 10
      RES_8MP -> 8
      RES_6MP -> 6
      RES_5MP -> 5
      RES_4MP -> 4
      RES_3MP -> 3
      RES_2MP -> 2
      RES_1MP -> 1
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined resolution: $resolution"))
        -1
      }
    }
  }

  fun jpegQualityToString(jpegQuality: PhotoSettingsValues.JpegQualityValues): String {
    return when (jpegQuality) {
      PhotoSettingsValues.JpegQualityValues.HIGH -> "high"
      PhotoSettingsValues.JpegQualityValues.MEDIUM -> "medium"
      PhotoSettingsValues.JpegQualityValues.LOW -> "low"
    }
  }

  fun fileFormatToString(format: PhotoSettingsValues.JpegFormatValues): String {
    return when (format) {
      PhotoSettingsValues.JpegFormatValues.JPEG_AND_DNG -> "jpeg_dng"
      PhotoSettingsValues.JpegFormatValues.JPEG -> "jpeg"
    }
  }

  fun storageToString(storage: PhotoSettingsValues.StorageValues): String {
    return when (storage) {
      PhotoSettingsValues.StorageValues.EXTERNAL -> "sd"
      PhotoSettingsValues.StorageValues.INTERNAL -> "phone"
    }
  }

  fun triggerSourceToString(captureTriggerSource: HardwareKey): String {
    return when (captureTriggerSource) {
      HardwareKey.SHUTTER_BUTTON -> "shutter_button"
      HardwareKey.VOLUME_KEY -> "volume_key"
      HardwareKey.CAMERA_KEY -> "fingerprint"
      HardwareKey.GOOGLE_ASSISTANT -> "google-assistant"
    }
  }

  /**
   * Returns the countdown in whole seconds, with OFF as 0.
   */
  fun timerToSeconds(timer: PhotoSettingsValues.TimerValues): Int {
    return when (timer) {
      PhotoSettingsValues.TimerValues.OFF -> 0
      PhotoSettingsValues.TimerValues.SECONDS_3 -> 3
      PhotoSettingsValues.TimerValues.SECONDS_10 -> 10
    }
  }

  /**
   * Joins a focus-mode prefix with the focus state; for example, mode AUTO with state
   * FOCUSED_LOCKED gives "taf-focused_locked". Callers that pass -1 for missing metadata get
   * "undefined-undefined" and two logged exceptions, one from each lookup.
   */
  fun afModeToString(afMode: Int, afState: Int): String {
    return when (afMode) {
      CaptureResult.CONTROL_AF_MODE_OFF -> "manual-${afStateToString(afState)}"
      CaptureResult.CONTROL_AF_MODE_AUTO -> "taf-${afStateToString(afState)}"
      CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE -> "caf-${afStateToString(afState)}"
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined AF mode: $afMode"))
        "undefined-${afStateToString(afState)}"
      }
    }
  }

  //todo just use an int field in the analytics schema (no idea of the performance impact this may have though)
  fun afStateToString(afState: Int): String {
    // Maps each of the seven listed states. Any other value, including the -1 used for missing
    // metadata, is logged and reported as "undefined".
    return when (afState) {
      CaptureResult.CONTROL_AF_STATE_INACTIVE -> "inactive"
      CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN -> "passive_scan"
      CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED -> "passive_focused"
      CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN -> "active_scan"
      CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED -> "focused_locked"
      CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED -> "not_focused_locked"
      CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED -> "passive_unfocused"
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined AF state: $afState"))
        "undefined"
      }
    }
  }

  /**
   * Only the three photo modes are named; any other CameraMode value is logged and sent as
   * "undefined".
   */
  fun photoModeToString(photoMode: CameraMode): String {
    return when (photoMode) {
      CameraMode.PHOTO_AUTO -> "auto"
      CameraMode.PHOTO_MANUAL -> "manual"
      CameraMode.PHOTO_BEAUTY -> "beauty"
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined photo mode: $photoMode"))
        "undefined"
      }
    }
  }

  /**
   * Only AUTO depends on the second argument, splitting into "auto_yes" or "auto_no" by
   * isHdrAutoEnabled.
   */
  fun hdrToString(settingValue: HdrValues, isHdrAutoEnabled: Boolean): String {
    return when (settingValue) {
      HdrValues.OFF -> "off"
      HdrValues.AUTO -> if (isHdrAutoEnabled) "auto_yes" else "auto_no"
      HdrValues.MANUAL_DEFAULT -> "on"
      HdrValues.MANUAL_PLUS -> "plus"
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined aspect hdr: $settingValue"))
        "undefined"
      }
    }
  }

  /**
   * Derives the flash value from the AE mode. OFF and ON both give "off", and ON_ALWAYS_FLASH
   * gives "on". Auto-flash is split by whether the flash state is FIRED; for example,
   * ON_AUTO_FLASH with a missing state (-1) gives "auto_not_fired". Other AE modes, such as
   * red-eye reduction, are logged and sent as "undefined".
   */
  fun aeModeToString(aeMode: Int, flashState: Int): String {
    return when (aeMode) {
      CaptureResult.CONTROL_AE_MODE_OFF, CaptureResult.CONTROL_AE_MODE_ON -> "off"
      CaptureResult.CONTROL_AE_MODE_ON_AUTO_FLASH -> if (flashState == CaptureResult.FLASH_STATE_FIRED) "auto_fired" else "auto_not_fired"
      CaptureResult.CONTROL_AE_MODE_ON_ALWAYS_FLASH -> "on"
      else -> {
        Crashlytics.logException(AnalyticsException("Undefined AE mode: $aeMode"))
        "undefined"
      }
    }
  }

  // Maps a boolean to 1 or 0 for analytics properties.
  fun boolToInt(value: Boolean): Int {
    return if (value) 1 else 0
  }

}
