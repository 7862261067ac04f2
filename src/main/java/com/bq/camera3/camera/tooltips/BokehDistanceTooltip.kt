/*
 * Decides whether the portrait distance hint should appear. It needs the PORTRAIT camera mode, a
 * camera id setting of "0", no bokeh faces and a lens focus distance above 1.0. show binds the
 * view and priority 8, and the fade methods animate it over 400 ms. The view is only assigned in
 * show, so show must run before makeVisible or makeHidden.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.util.ViewAnimations
import com.infinix.bqcamera.R

class BokehDistanceTooltip(
    private val activity: Activity,
    private val settingsStore: SettingsStore,
    private val threeAStore: ThreeAStore,
    private val faceDetectionStore: FaceDetectionStore
) : Tooltip() {

  override fun show() {
    view = activity.findViewById(R.id.bokeh_distance_tooltip)
    priority = 8
  }

  override fun shouldShow(): Boolean {
    return settingsStore.match(Settings.CameraMode::class.java, CameraMode.PORTRAIT) &&
        settingsStore.match(Settings.CameraId::class.java, "0") &&
        hasNoFacesAndHighExposure()
  }

  private fun hasNoFacesAndHighExposure(): Boolean {
    // The comparison is strict, so a distance of exactly 1.0 does not qualify here and falls in
    // the move-closer range instead.
    return faceDetectionStore.state().bokehFaces.isEmpty() && threeAStore.state().afState.lensFocusDistance > +1.0
  }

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
