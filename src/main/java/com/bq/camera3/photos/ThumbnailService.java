package com.bq.camera3.photos;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Manages thumbnails of captures whose processing is still ongoing.
 */
public interface ThumbnailService {

  /**
   * Adds an item.
   */
  void addThumbnail(Bitmap bitmap, long timestamp);

  /**
   * Removes an item with the given media store id.
   */
  void removeThumbnail(long mediaStoreId);

  /**
   * Find a media item store id given a timestamp.
   */
  Long findTimestamp(long timestamp);

  /**
   * Remove all items.
   */
  void clearAll();

  /**
   * Get the first processing item.
   */
  ProcessingMediaRegistry.ProcessingMediaItem getFirstProcessingItem();

  /**
   * Build an uri with the given values.
   */
  Uri buildUri(long mediaStoreId, String authority, int icon, String name);
}
