/*
 * Shows a fixed HDR tooltip view while HDR is switched on manually or the photo store reports the
 * scene ready for automatic HDR. show must run first to bind view; until then, makeVisible and
 * makeHidden do nothing because view is null.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.infinix.bqcamera.R

/**
 * Tooltip showing when HDR is enabled.
 */
class HdrTooltip(private val activity: Activity,
                 private val settingsStore: SettingsStore,
                 private val photoStore: PhotoStore) : Tooltip() {

  override fun show() {
    view = activity.findViewById<View>(R.id.hdr_tooltip)
    priority = 4
  }

  override fun shouldShow(): Boolean {
    // Either condition is enough: with manual HDR off but sceneAutoHdrReady true, this still
    // returns true.
    val values = settingsStore.getValueOf(CaptureSettings.Hdr::class.java)
    return values.isManualModeEnabled || photoStore.state().sceneAutoHdrReady
  }

  override fun makeVisible() {
    view?.visibility = View.VISIBLE
  }

  override fun makeHidden() {
    view?.visibility = View.GONE
  }

  override fun update(text: String?, value: Int?) {}
}
