/*
 * ButterKnife binding that assigns three views, looked up by resource id, into fields of the
 * plugin. findRequiredView fails if an id is absent from the given view tree, and the field-name
 * string is used in that error. unbind clears the fields and drops the target reference, so
 * calling it a second time throws IllegalStateException.
 */
package com.bq.camera3.camera.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.infinix.bqcamera.R;

/**
 * ButterKnife; Binds views into the fields of PreviewOverlayControlsPlugin.
 */
public class PreviewOverlayControlsPlugin_ViewBinding implements Unbinder {
  private PreviewOverlayControlsPlugin target;

  public PreviewOverlayControlsPlugin_ViewBinding(PreviewOverlayControlsPlugin target, View view) {
    this.target = target;

    this.target.swapView = Utils.findRequiredView(view, R.id.preview_blocking_view, "field 'swapView'");
    this.target.swapIcon = Utils.findRequiredViewAsType(view, R.id.preview_blocking_icon, "field 'swapIcon'", ImageView.class);
    this.target.feedbackView = Utils.findRequiredView(view, R.id.preview_feedback_view, "field 'feedbackView'");
  }

  @Override
  public void unbind() {
    PreviewOverlayControlsPlugin target = this.target;
    // The target is cleared before the fields, which is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swapView = null;
    target.swapIcon = null;
    target.feedbackView = null;
  }
}
