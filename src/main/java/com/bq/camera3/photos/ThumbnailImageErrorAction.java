package com.bq.camera3.photos;

import com.bq.camera3.flux.Action;

/**
 * Notifies that an error happened for the thumbnail of a capture.
 */
public class ThumbnailImageErrorAction implements Action {

  /**
   * Underlying media timestamp representing the capture.
   */
  public final long timestamp;

  /**
   * The timestamp identifies the capture whose thumbnail failed.
   */
  public ThumbnailImageErrorAction(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public String toString() {
    return "ThumbnailImageErrorAction{" + "timestamp=" + timestamp + '}';
  }
}
