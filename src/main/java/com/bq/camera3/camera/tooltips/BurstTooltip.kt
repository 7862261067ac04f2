/*
 * Shows a running photo counter while a burst is in progress. show binds the view and subscribes
 * to the photo store. The stream keeps only bursting states, takes their photo count, drops
 * repeats and writes the formatted count into the view's text. shouldShow reads the same bursting
 * flag from the current state.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.util.DeviceUtils
import com.bq.camera3.util.ViewAnimations
import com.infinix.bqcamera.R
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class BurstTooltip(
    private val activity: Activity,
    private val photoStore: PhotoStore
) : Tooltip() {

  private val deviceConfiguration = DeviceUtils.getDeviceProfile()

  override fun show() {
    view = activity.findViewById(R.id.burst_tooltip)
    priority = 1
    photoStore.flowable()
        .filter(BurstEnabledPredicate)
        .map(BurstCountMapper)
        .distinctUntilChanged()
        .subscribe { update(formatBurstCount(it!!), null) }
  }

  override fun shouldShow(): Boolean {
    return photoStore.state().bursting
  }

  override fun update(text: String?, value: Int?) {
    // Null text leaves the label unchanged. The cast requires the bound view to be a TextView.
    text?.let { (view as TextView).text = text }
  }

  override fun makeVisible() {
    ViewAnimations.fadeIn(view, 400)
  }

  override fun makeHidden() {
    ViewAnimations.fadeOut(view, 400, View.GONE)
  }

  private fun formatBurstCount(count: Int): String {
    // Caps the shown number at the device cache's max entries. With a limit of 20, a count of 25
    // shows "20" and a count of 7 shows "7".
    return if (count > deviceConfiguration.cache.maxEntries) deviceConfiguration.cache.maxEntries.toString() else count.toString()
  }

  private object BurstEnabledPredicate : Predicate<PhotoState> {
    override fun test(photoState: PhotoState): Boolean {
      return photoState.bursting
    }
  }

  private object BurstCountMapper : Function<PhotoState, Int> {
    override fun apply(photoState: PhotoState): Int {
      return photoState.photosTaken
    }
  }
}
