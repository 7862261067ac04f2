package com.bq.camera3.photos;

import android.graphics.Bitmap;

import com.bq.camera3.flux.Action;

/**
 * Notifies that a thumbnail bitmap for a capture is available.
 */
public class ThumbnailCaptureAvailableAction implements Action {

  /**
   * The thumbnail bitmap of the capture.
   */
  public final Bitmap bitmap;

  /**
   * Underlying media timestamp representing the capture.
   */
  public final long timestamp;

  /**
   * The timestamp is the key that callers use to find the processing item for this capture.
   */
  public ThumbnailCaptureAvailableAction(Bitmap bitmap, long timestamp) {
    this.bitmap = bitmap;
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return "ThumbnailCaptureAvailableAction{" + "bitmap=" + bitmap + ", timestamp=" + timestamp + '}';
  }
}
