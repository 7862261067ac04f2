package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.util.ViewAnimations
import com.infinix.bqcamera.R

/**
 * Shown in portrait mode when the low-light flag of the store matching the active camera is set.
 */
class BokehLowLightTooltip(
    private val activity: Activity,
    private val settingsStore: SettingsStore,
    private val bokehDualCameraStore: BokehDualCameraStore,
    private val bokehSingleCameraStore: BokehSingleCameraStore
) : Tooltip() {

  override fun show() {
    view = activity.findViewById(R.id.bokeh_low_light_tooltip)
    priority = 5
  }

  override fun shouldShow(): Boolean {
    return settingsStore.match(Settings.CameraMode::class.java, CameraMode.PORTRAIT) &&
        (isDualCameraLowLight() || isSingleCameraLowLight())
  }

  /**
   * Each store's flag counts in its own bokeh mode (as the plugin tracks them), so the two checks
   * never both apply.
   */
  private fun isDualCameraLowLight() =
      settingsStore.isDualCamBokehMode() && bokehDualCameraStore.state().lowLight

  /**
   * The single-camera store's flag: the front camera, or the rear one of a single-camera bokeh.
   */
  private fun isSingleCameraLowLight() =
      settingsStore.isSingleCamBokehMode() && bokehSingleCameraStore.state().isLowLightScenarioForBokeh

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
