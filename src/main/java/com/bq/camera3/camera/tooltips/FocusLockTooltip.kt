/*
 * Shows a fixed tooltip view while the 3A store reports autofocus as locked. The AF status is read
 * again on every shouldShow call, visibility switches between VISIBLE and GONE, and update ignores
 * its arguments.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore
import com.infinix.bqcamera.R

/**
 * Tooltip showing when focus lock is active.
 */
class FocusLockTooltip(private val activity: Activity,
                       private val threeAStore: ThreeAStore) : Tooltip() {

  override fun show() {
    view = activity.findViewById<View>(R.id.focus_lock_tooltip)
    priority = 4
  }

  override fun shouldShow(): Boolean {
    return threeAStore.state().afState.status == AfStatus.LOCKED
  }

  override fun makeVisible() {
    view?.visibility = View.VISIBLE
  }

  override fun makeHidden() {
    view?.visibility = View.GONE
  }

  override fun update(text: String?, value: Int?) {}
}
