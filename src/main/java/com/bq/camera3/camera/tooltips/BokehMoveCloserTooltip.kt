/*
 * Decides whether the portrait move-closer hint should appear. It uses the same PORTRAIT mode and
 * camera id "0" gate as the other bokeh hints. It fires in two cases: a detected bokeh face whose
 * dominant area is under 300000, or no face with a lens focus distance from 0.3 to 1.0.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.util.RectAreaComparators
import com.bq.camera3.util.ViewAnimations
import com.bq.camera3.util.area
import com.infinix.bqcamera.R

class BokehMoveCloserTooltip(
    private val activity: Activity,
    private val settingsStore: SettingsStore,
    private val threeAStore: ThreeAStore,
    private val faceDetectionStore: FaceDetectionStore
) : Tooltip() {

  override fun show() {
    view = activity.findViewById(R.id.bokeh_move_closer_tooltip)
    priority = 7
  }

  override fun shouldShow(): Boolean {
    return settingsStore.match(Settings.CameraMode::class.java, CameraMode.PORTRAIT) &&
        settingsStore.match(Settings.CameraId::class.java, "0") &&
        (isFaceTooSmall() || isNoFaceAndModerateExposure())
  }

  private fun isFaceTooSmall(): Boolean {
    // The emptiness check runs first, so dominantFaceArea is reached only when at least one face
    // exists. Its first() would throw on an empty list.
    return !faceDetectionStore.state().bokehFaces.isEmpty() && dominantFaceArea() < 300000
  }

  // Area of the first face once the faces are sorted by area
  private fun dominantFaceArea() = faceDetectionStore.state().bokehFaces
      .sortedWith(RectAreaComparators.areaComparator)
      .first()
      .area()

  /**
   * The range is closed, so both ends count here. For example, 1.0 gives this hint, 1.01 goes to
   * the distance hint and 0.29 goes to the no-scene hint.
   */
  private fun isNoFaceAndModerateExposure() =
      faceDetectionStore.state().bokehFaces.isEmpty() &&
          threeAStore.state().afState.lensFocusDistance.toDouble() in 0.3..1.0

  override fun makeVisible() {
    ViewAnimations.fadeIn(view, 400)
  }

  override fun makeHidden() {
    ViewAnimations.fadeOut(view, 400, View.GONE)
  }

  override fun update(text: String?, value: Int?) {
    // Static tooltip only. Update not required.
  }

}
