/*
 * Holds the preview surface's texture, surface, size and readiness as plain public fields, with a
 * copy constructor and a two-value status enum.
 */
package com.bq.camera3.camera.preview;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

/**
 * State of the camera preview surface.
 */
public class PreviewState {

  public SurfaceTexture previewTexture;
  public Surface previewSurface;
  public Size previewSize;
  public Status status;

  public PreviewState() {
    // A fresh state is NOT_READY; the other fields stay null until set.
    status = Status.NOT_READY;
  }

  /**
   * Copies references only, so the copy shares the same texture, surface and size objects as the
   * original.
   */
  public PreviewState(PreviewState other) {
    previewTexture = other.previewTexture;
    previewSurface = other.previewSurface;
    previewSize = other.previewSize;
    status = other.status;
  }

  @Override public String toString() {
    return "PreviewState{"
        + "previewTexture=" + previewTexture
        + ", previewSurface=" + previewSurface
        + ", previewSize=" + previewSize
        + ", status=" + status
        + '}';
  }

  public enum Status {
    READY, NOT_READY;

    public boolean isReady() {
      return this == READY;
    }
  }
}
