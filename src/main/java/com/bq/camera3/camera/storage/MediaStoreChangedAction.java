/*
 * Reports whether external storage is accessible after a media-store change; StorageStore compares
 * isSdPresent with its stored sdPresent to detect insertion or removal.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class MediaStoreChangedAction implements Action {
  public final boolean isSdPresent;

  public MediaStoreChangedAction(final boolean isSdPresent) {
    this.isSdPresent = isSdPresent;
  }

  @Override public String toString() {
    return "MediaStoreChangedAction{" +
        "isSdPresent=" + isSdPresent +
        '}';
  }
}
