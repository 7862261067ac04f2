/*
 * Builds the "photo" analytics event for a finished capture by adding photo-specific settings and
 * exposure, focus and flash metadata to the shared properties from CaptureEvent. The superclass
 * init runs first, so its properties and grid are already filled when this init merges them.
 * Missing CaptureResult keys fall back to -1, which the mappers turn into sentinel strings, while
 * exposure time stays -1.
 */
package com.bq.camera3.camera.analytics.photo

import android.hardware.camera2.CaptureResult
import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.util.CaptureResultHelper

class FullPhotoEvent(captureInfo: CaptureInfo, captureResult: CaptureResult) :
    CaptureEvent(captureInfo, captureResult), AnalyticsEvent {

  private val eventName: String
  private val faceBeauty: String
  private val hdr: String
  private val photosolid: Int

  private val flash: String
  private val timer: Int
  private val exposureTimeNs: Long
  private val iso: Int
  private val afModeState: String
  private val afAeLockTogether: Int
  private val eventProperties: Map<String, Any>

  override val name get() = eventName
  override val params: Map<String, Any> get() = eventProperties

  init {
    faceBeauty = captureInfo.faceBeauty.skinWhiteningValues.toString()
    hdr = EventValueMapper.hdrToString(captureInfo.hdrInfo.hdrValues, captureInfo.hdrInfo.isHdrAutoEnabled)
    photosolid = EventValueMapper.boolToInt(captureInfo.photosolid.enabled)

    // -1 stands for a missing key; aeModeToString logs it and returns "undefined".
    val aeMode = captureResult.get(CaptureResult.CONTROL_AE_MODE) ?: -1
    val flashState = captureResult.get(CaptureResult.FLASH_STATE) ?: -1
    flash = EventValueMapper.aeModeToString(aeMode, flashState)

    timer = EventValueMapper.timerToSeconds(captureInfo.timer)
    exposureTimeNs = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME) ?: -1
    iso = CaptureResultHelper.getIso(captureResult)
    val afMode = captureResult.get(CaptureResult.CONTROL_AF_MODE) ?: -1
    val afState = captureResult.get(CaptureResult.CONTROL_AF_STATE) ?: -1
    afModeState = EventValueMapper.afModeToString(afMode, afState)

    afAeLockTogether = EventValueMapper.boolToInt(captureInfo.areAfAeLockTogether)
    eventName = "photo"

    // Adding a list of pairs to a map yields a new map in which later pairs replace equal keys.
    // The repeated grid entry therefore keeps a single key with the same value.
    eventProperties = properties + listOf(
        "face_beauty" to faceBeauty,
        "hdr" to hdr,
        "photosolid" to photosolid,
        "flash" to flash,
        "timer" to timer,
        "grid" to grid,
        "exposure_time_ns" to exposureTimeNs,
        "iso" to iso,
        "af_mode_state" to afModeState,
        "af_ae_lock_together" to afAeLockTogether
    )
  }

  companion object

}
