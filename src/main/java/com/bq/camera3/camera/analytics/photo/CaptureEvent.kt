/*
 * Collects the photo properties shared by capture analytics events, reading user settings from
 * CaptureInfo and camera metadata from the CaptureResult. Every value is converted once in init,
 * mostly through EventValueMapper, and packed into a read-only map. Subclasses read that map and
 * the grid key through the protected members and add their own entries. This class does not
 * implement AnalyticsEvent itself.
 */
package com.bq.camera3.camera.analytics.photo

import android.hardware.camera2.CaptureResult
import com.bq.camera3.camera.analytics.GridValueMapper
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo

/** Holds the properties shared by photo capture events. */
open class CaptureEvent(private val captureInfo: CaptureInfo, captureResult: CaptureResult) {

  private val cameraType: Int
  private val photoMode: String
  private val facePriority: Int
  protected val grid: String
  private val aspectRatio: String
  private val resolution: Int
  private val jpegQuality: String
  private val fileFormat: String
  private val storage: String
  private val triggerSource: String
  private val zoomLevel: Float
  private val exposureCompensation: Int
  private val orientation: Int
  private val geolocation: Int

  private val secureCamera: Int

  protected val properties: Map<String, Any>

  init {
    // 1 means a non-rear (front) camera and 0 means rear.
    cameraType = EventValueMapper.boolToInt(!captureInfo.isRearCamera)
    photoMode = EventValueMapper.photoModeToString(captureInfo.photoMode)
    // The elvis binds before the equality check, so a missing scene mode becomes -1, which does
    // not match face priority, and the flag is 0.
    facePriority =
        EventValueMapper.boolToInt(captureResult.get(CaptureResult.CONTROL_SCENE_MODE) ?: -1 == CaptureResult.CONTROL_SCENE_MODE_FACE_PRIORITY)
    aspectRatio = EventValueMapper.aspectRatioToString(captureInfo.aspectRatio)
    resolution = EventValueMapper.resolutionToMegapixels(captureInfo.resolution)
    jpegQuality = EventValueMapper.jpegQualityToString(captureInfo.jpegQuality)
    fileFormat = EventValueMapper.fileFormatToString(captureInfo.format)
    storage = EventValueMapper.storageToString(captureInfo.storageValues)
    triggerSource = EventValueMapper.triggerSourceToString(captureInfo.captureTriggerSource)
    grid = GridValueMapper.toKey(captureInfo.grid)
    // Missing compensation is reported as 0, the same value as no adjustment.
    exposureCompensation = captureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) ?: 0
    orientation = captureInfo.rotation
    geolocation = EventValueMapper.boolToInt(captureInfo.geolocation)

    secureCamera = EventValueMapper.boolToInt(captureInfo.photoTakenInSecureMode)

    zoomLevel = captureInfo.zoomLevel
    // These keys form the shared schema, and the trigger source goes out as "taken_with_key".
    // Subclasses merge their entries on top of this map.
    properties = mapOf(
        "camera_type" to cameraType,
        "photo_mode" to photoMode,
        "face_priority" to facePriority,
        "aspect_ratio" to aspectRatio,
        "resolution" to resolution,
        "jpeg_quality" to jpegQuality,
        "file_format" to fileFormat,
        "storage" to storage,
        "geolocation" to geolocation,
        "taken_with_key" to triggerSource,
        "grid" to grid,
        "exposure_compensation" to exposureCompensation,
        "orientation" to orientation,
        "secure_camera" to secureCamera,
        "zoom_level" to zoomLevel
    )
  }

}
