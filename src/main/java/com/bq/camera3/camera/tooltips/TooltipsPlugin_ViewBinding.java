/*
 * Wires the two views TooltipsPlugin uses. The constructor looks up each id in the given root
 * view, requires it to exist with the expected type, and assigns it to the plugin's fields. unbind
 * clears those fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.bq.camera3.camera.tooltips;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.infinix.bqcamera.R;

public class TooltipsPlugin_ViewBinding implements Unbinder {
  private TooltipsPlugin target;

  public TooltipsPlugin_ViewBinding(TooltipsPlugin target, View source) {
    this.target = target;

    target.cameraModeTooltip = Utils.findRequiredViewAsType(source, R.id.camera_mode_tooltip, "field 'cameraModeTooltip'", TextView.class);
    target.priorityGroupTooltipContainer = Utils.findRequiredViewAsType(source, R.id.priority_group_tooltip_container, "field 'priorityGroupTooltipContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TooltipsPlugin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraModeTooltip = null;
    target.priorityGroupTooltipContainer = null;
  }
}
