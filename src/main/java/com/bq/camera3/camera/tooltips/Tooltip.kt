package com.bq.camera3.camera.tooltips

import android.view.View

/**
 * Representation of a tooltip in the user interface (UI).
 *
 * A tooltip is a small widget used for informing the user about some status. It has the following
 * lifecycle:
 * - [show] binds the tooltip to its view and sets its [priority].
 * - [shouldShow] returns true only when the tooltip is considered worthy of being shown (based on
 * the status of the camera).
 * - [makeVisible] once a tooltip has been shown, a call to this method actually allows the user to see it.
 * - [makeHidden] the tooltip can be hidden again by calling this method.
 * - [update] updates the content of tooltips that support it.
 *
 * You can easily customize the behavior of a tooltip by subclassing.
 */
abstract class Tooltip {

  /**
   * Null until show() binds it; the visibility calls in subclasses use safe calls so they do
   * nothing before binding.
   */
  protected var view: View? = null

  /**
   * Stays -1 until show() assigns a real priority, so an unshown tooltip reports -1 in toString().
   */
  protected var priority = -1

  abstract fun show()

  abstract fun shouldShow(): Boolean

  abstract fun makeVisible()

  abstract fun makeHidden()

  /**
   * Both arguments default to null so callers can pass only the field they care about, as
   * SceneTooltip does with text.
   */
  abstract fun update(text: String? = null, value: Int? = null)

  override fun toString(): String {
    return "Tooltip(view=$view, priority=$priority)"
  }

  companion object
}
