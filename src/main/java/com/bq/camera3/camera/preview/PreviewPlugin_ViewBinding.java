/*
 * Assigns PreviewPlugin's seven view fields from a source view by resource id, and nulls them
 * again on unbind. Each lookup uses findRequiredViewAsType, which throws if a view is missing or
 * has the wrong type. unbind works once only.
 */
package com.bq.camera3.camera.preview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bq.camera3.camera.opengl.GLTextureView;
import com.bq.camera3.camera.views.CameraGridView;
import com.bq.ralrator.memory.MemoryPoolDebugView;
import com.infinix.bqcamera.R;

public class PreviewPlugin_ViewBinding implements Unbinder {
  private PreviewPlugin target;

  public PreviewPlugin_ViewBinding(PreviewPlugin target, View source) {
    this.target = target;

    target.previewContainer = Utils.findRequiredViewAsType(source, R.id.preview_container, "field 'previewContainer'", FrameLayout.class);
    target.glTextureView = Utils.findRequiredViewAsType(source, R.id.preview_texture, "field 'glTextureView'", GLTextureView.class);
    target.previewGridView = Utils.findRequiredViewAsType(source, R.id.preview_grid_view, "field 'previewGridView'", CameraGridView.class);
    target.fpsTextView = Utils.findRequiredViewAsType(source, R.id.fps_text, "field 'fpsTextView'", TextView.class);
    target.memoryTextView = Utils.findRequiredViewAsType(source, R.id.memory_text, "field 'memoryTextView'", TextView.class);
    target.memoryDebugView = Utils.findRequiredViewAsType(source, R.id.memory_debug_view, "field 'memoryDebugView'", MemoryPoolDebugView.class);
    target.asdTextView = Utils.findRequiredViewAsType(source, R.id.asd_text, "field 'asdTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PreviewPlugin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind call hits the IllegalStateException above
    // instead of touching the fields again.
    this.target = null;

    target.previewContainer = null;
    target.glTextureView = null;
    target.previewGridView = null;
    target.fpsTextView = null;
    target.memoryTextView = null;
    target.memoryDebugView = null;
    target.asdTextView = null;
  }
}
