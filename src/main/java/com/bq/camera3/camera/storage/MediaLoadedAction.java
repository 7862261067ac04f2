/*
 * Carries the media record loaded by StorageStore.refreshMediaStoreInformation; StorageStore's
 * handler stores it as the last media data in its state.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class MediaLoadedAction implements Action {
  public final MediaSaveResult mediaStoreData;

  public MediaLoadedAction(final MediaSaveResult mediaStoreData) {
    this.mediaStoreData = mediaStoreData;
  }

  @Override public String toString() {
    return "MediaLoadedAction{" +
        "mediaStoreData=" + mediaStoreData +
        '}';
  }
}
