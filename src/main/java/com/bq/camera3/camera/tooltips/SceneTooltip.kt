/*
 * Displays the localized name of the scene detected in the camera view, and fades the label in and
 * out. show binds the TextView, sets priority 3 and subscribes to the scene detection store. Each
 * state is mapped to its scene type, repeats are dropped, NONE is filtered out, and the name
 * string of each remaining type is passed to update. shouldShow checks the current scene on its
 * own, so the text and the visibility are driven by separate calls.
 */
package com.bq.camera3.camera.tooltips

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bq.camera3.camera.scenedetection.SceneDetectionState
import com.bq.camera3.camera.scenedetection.SceneDetectionStore
import com.bq.camera3.util.ViewAnimations
import com.infinix.bqcamera.R
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Shows the name of the detected scene when a specific scene is detected in the current view.
 */
class SceneTooltip(private val activity: Activity,
                   private val sceneDetectionStore: SceneDetectionStore) : Tooltip() {

  @SuppressLint("CheckResult")
  override fun show() {
    view = activity.findViewById<View>(R.id.scene_tooltip)
    priority = 3
    // distinctUntilChanged runs before the filter, so a change from a scene to NONE and back to
    // the same scene updates the text again.
    sceneDetectionStore
        .flowable()
        .map(SceneStateSelector)
        .distinctUntilChanged()
        .filter(NonNoneSceneFilter)
        .subscribe { sceneType -> update(text = activity.resources.getString(sceneType.nameResId)) }
  }

  override fun shouldShow(): Boolean {
    return sceneDetectionStore.state().currentScene != SceneDetectionState.SceneType.NONE
  }

  override fun update(text: String?, value: Int?) {
    // A null text, as when update is called with no arguments, leaves the label unchanged, and
    // value is ignored.
    if (text != null) {
      (view as TextView).text = text
    }
  }

  override fun makeVisible() {
    ViewAnimations.fadeIn(view, ANIMATION_DURATION_MS)
  }

  override fun makeHidden() {
    // Fading out ends at GONE, so the hidden label takes no layout space.
    ViewAnimations.fadeOut(view, ANIMATION_DURATION_MS, View.GONE)
  }

  private object SceneStateSelector : Function<SceneDetectionState, SceneDetectionState.SceneType> {
    @Throws(Exception::class)
    override fun apply(state: SceneDetectionState): SceneDetectionState.SceneType {
      return state.currentScene
    }
  }

  private object NonNoneSceneFilter : Predicate<SceneDetectionState.SceneType> {
    @Throws(Exception::class)
    override fun test(sceneType: SceneDetectionState.SceneType): Boolean {
      return sceneType != SceneDetectionState.SceneType.NONE
    }
  }

  companion object {
    private val ANIMATION_DURATION_MS = 400
  }
}
