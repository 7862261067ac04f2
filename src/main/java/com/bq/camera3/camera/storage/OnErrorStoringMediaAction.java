/*
 * Wraps the failure from a photo, DNG or video save; on receiving it, StorageStore sets its status
 * to ERROR.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class OnErrorStoringMediaAction implements Action {
  Throwable error;

  public OnErrorStoringMediaAction(Throwable error) {
    this.error = error;
  }

  @Override public String toString() {
    return "OnErrorStoringMediaAction{" +
        "error=" + error +
        '}';
  }
}
