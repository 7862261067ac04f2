/*
 * Reports a finished save with its MediaType and saved record; StorageStore's handler copies only
 * mediaStoreData into its state and never reads the media type.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class MediaSavedAction implements Action {
  public final MediaType mediaType;
  public final MediaSaveResult mediaStoreData;

  public MediaSavedAction(final MediaType mediaType, final MediaSaveResult mediaStoreData) {
    this.mediaType = mediaType;
    this.mediaStoreData = mediaStoreData;
  }

  @Override public String toString() {
    return "MediaSavedAction{" +
        "mediaType=" + mediaType +
        ", mediaStoreData=" + mediaStoreData +
        '}';
  }
}
