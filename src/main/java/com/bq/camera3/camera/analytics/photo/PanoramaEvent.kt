/*
 * Builds the "panorama" analytics event from a CaptureInfo, using only panorama fields plus the
 * geolocation and secure-mode flags. Unlike the photo events, it does not extend CaptureEvent, so
 * none of the shared photo properties are sent. All values are computed once in init and stored in
 * a read-only map.
 */
package com.bq.camera3.camera.analytics.photo

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo

class PanoramaEvent(captureInfo: CaptureInfo) : AnalyticsEvent {
  private var orientation: Int
  private var initialDirection: String
  private var percentageCompleted: Int
  private var result: String
  private var duration: Int
  private var geolocation: Int
  private var secureCamera: Int

  private val eventName: String
  private val properties: Map<String, Any>

  override val name get() = eventName
  override val params: Map<String, Any> get() = properties

  init {
    orientation = captureInfo.rotation
    initialDirection = directionToString(captureInfo.initialDirection)
    percentageCompleted = captureInfo.percentageCompleted
    result = panoramaResultToString(captureInfo.panoramaResult)
    duration = captureInfo.duration
    geolocation = EventValueMapper.boolToInt(captureInfo.geolocation)
    secureCamera = EventValueMapper.boolToInt(captureInfo.photoTakenInSecureMode)
    eventName = "panorama"
    properties = mapOf(
        "orientation" to orientation,
        "initial_direction" to initialDirection,
        "percentage_completed" to percentageCompleted,
        "result" to result,
        "duration" to duration,
        "geolocation" to geolocation,
        "secure_camera" to secureCamera
    )
  }

  /**
   * This when is exhaustive over the three results, so a new result constant must be mapped here
   * before the code compiles.
   */
  private fun panoramaResultToString(result: PanoramaState.PanoramaResult): String {
    return when (result) {
      PanoramaState.PanoramaResult.SUCCESS -> "success"
      PanoramaState.PanoramaResult.TOO_FAST -> "too_fast"
      PanoramaState.PanoramaResult.WRONG_DIRECTION -> "wrong_direction"
    }
  }

  //todo use const?
  private fun directionToString(direction: Int): String {
    // Only 0 counts as right; any other value, including negatives, is reported as left.
    return if (direction == 0) "right" else "left"
  }

  companion object

}
