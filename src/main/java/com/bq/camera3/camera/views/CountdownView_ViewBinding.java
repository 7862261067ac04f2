/*
 * Binds CountdownView's remainingSecondsView field to the view found in the source by
 * R.id.remaining_seconds, which must be a TextView, and clears it again on unbind.
 */
package com.bq.camera3.camera.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.infinix.bqcamera.R;

public class CountdownView_ViewBinding implements Unbinder {
  private CountdownView target;

  public CountdownView_ViewBinding(CountdownView target, View source) {
    this.target = target;

    target.remainingSecondsView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.remaining_seconds, "field 'remainingSecondsView'", TextView.class);
  }

  @Override
  public void unbind() {
    CountdownView target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.remainingSecondsView = null;
  }
}
