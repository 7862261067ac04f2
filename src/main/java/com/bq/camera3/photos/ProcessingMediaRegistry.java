/*
 * Keeps the items whose processing is still running, keyed by media store id, in one lazily
 * created process-wide instance. addItem and removeItem change the map, and PhotosContentProvider
 * reads it to report progress and serve thumbnails. The map is a synchronized LinkedHashMap in
 * insertion order, so single operations lock themselves, while the walks over its contents, here
 * and in the provider, hold the map's lock. Its first entry is the oldest one added.
 */
package com.bq.camera3.photos;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import timber.log.Timber;

import com.google.android.apps.photos.api.ProcessingMetadataQuery.ProgressStatus;

/**
 * Registry of media items on processing.
 */
public class ProcessingMediaRegistry {
  /**
   * volatile makes the double-checked locking in getInstance publish a fully built registry; the
   * second null check inside the lock stops two threads from each creating one.
   */
  private static volatile ProcessingMediaRegistry instance;
  private final Map<Long, ProcessingMediaItem> itemsByMediaStoreId = Collections.synchronizedMap(new LinkedHashMap<>());

  public ProcessingMediaRegistry() {
  }

  public static ProcessingMediaRegistry getInstance() {
    if (instance == null) {
      synchronized (ProcessingMediaRegistry.class) {
        if (instance == null) {
          instance = new ProcessingMediaRegistry();
        }
      }
    }
    return instance;
  }

  public Map<Long, ProcessingMediaItem> getItems() {
    // Hands out the live map rather than a copy, so callers that iterate it must lock on it.
    return itemsByMediaStoreId;
  }

  public long getFirstMediaStoreId() {
    synchronized (itemsByMediaStoreId) {
      // Returns -1 when no item is registered. Replacing an existing key with put keeps its
      // original position, so re-adding an id does not move it to the end.
      return itemsByMediaStoreId.values().stream().findFirst().map(ProcessingMediaRegistry.ProcessingMediaItem::getMediaStoreId).orElse(-1L);
    }
  }

  void addItem(long mediaStoreId, long timestamp, Bitmap bitmap, ProgressStatus processor) {
    Timber.d("[Photos] Add new processing media item with mediaStoreId: %s with timestamp %d", mediaStoreId, timestamp);
    ProcessingMediaItem mediaItem = new ProcessingMediaItem(mediaStoreId, timestamp, processor, bitmap);
    itemsByMediaStoreId.put(mediaStoreId, mediaItem);
  }

  void removeItem(long mediaStoreId) {
    Timber.d("[Photos] Remove processing media: %s", mediaStoreId);
    ProcessingMediaItem processingMediaItem = itemsByMediaStoreId.get(mediaStoreId);
    if (processingMediaItem != null) {
      // The item's bitmap is recycled here, so it must not be used after the item is removed.
      processingMediaItem.getBitmap().recycle();
      itemsByMediaStoreId.remove(mediaStoreId);
    }
  }

  public boolean containsItem(long mediaStoreId) {
    return itemsByMediaStoreId.containsKey(mediaStoreId);
  }

  Long findMediaStoreIdByTimestamp(long timestamp) {
    Timber.d("[Photos] Retrieve item for timestamp %d", timestamp);
    Long mediaStoreId = null;
    synchronized (itemsByMediaStoreId) {
      for (ProcessingMediaItem item : itemsByMediaStoreId.values()) {
        if (item.getTimestamp() == timestamp) {
          mediaStoreId = item.getMediaStoreId();
          break;
        }
      }
    }
    return mediaStoreId;
  }

  /**
   * Represents a media item with an ongoing processing.
   */
  public class ProcessingMediaItem {
    private final long mediaStoreId;
    private final ProgressStatus processor;
    private final long timestamp;
    private Bitmap bitmap = null;
    private SpecialType specialType = SpecialType.NONE;
    private AtomicInteger progressPercentage = new AtomicInteger();

    ProcessingMediaItem(long mediaStoreId, long timestamp, ProgressStatus processor, Bitmap bitmap) {
      this.mediaStoreId = mediaStoreId;
      this.processor = processor;
      this.timestamp = timestamp;
      this.bitmap = bitmap;
    }

    int getProgressStatus() {
      return processor.getIdentifier();
    }

    int getProgressPercentage() {
      return progressPercentage.get();
    }

    public long getMediaStoreId() {
      return mediaStoreId;
    }

    long getTimestamp() {
      return timestamp;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }
  }
}
