/*
 * Snapshot of media index entries, each holding its Media Store id, file path, content URI, two
 * timestamps and the optional external request that produced it. withItem does not change a result
 * but returns a new one with the added entry at the front.
 */
package com.bq.camera3.camera.storage;

import android.net.Uri;

import com.bq.camera3.camera.external.ExternalCameraRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaSaveResult {
    public final List<MediaStoreItem> items;

    MediaSaveResult(List<MediaStoreItem> items) {
        // The list is wrapped, not copied, so whoever passes it in must stop changing it. Readers
        // get an UnsupportedOperationException if they try to mutate it.
        this.items = Collections.unmodifiableList(items);
    }

    public MediaSaveResult withItem(MediaStoreItem newItem) {
        // Copies the current entries and inserts the new one at index 0. For a result holding [A,
        // B], withItem(C) returns [C, A, B]; duplicates are not checked.
        ArrayList<MediaStoreItem> newItems = new ArrayList<>(items);
        newItems.add(0, newItem);
        return new MediaSaveResult(newItems);
    }


    @Override
    public String toString() {
        return "MediaStoreData{" +
                "first=" + (items.size() > 0 ? items.get(0).toString() : "No items" ) + ", " +
                "items=" + items.size() +
                '}';
    }

    /**
     * Describes a single element in the Media Store index.
     */
    public static final class MediaStoreItem {
        public final long id;
        public final String localPath;
        public final Uri mediaStoreUri;
        public final long dateTaken;
        public final long lastModifiedDate;
        public final ExternalCameraRequest captureInfo;

        public MediaStoreItem(long id, String localPath, Uri mediaStoreUri, long dateTaken,
                              long lastModifiedDate, ExternalCameraRequest captureInfo) {

            this.id = id;
            this.localPath = localPath;
            this.mediaStoreUri = mediaStoreUri;
            this.dateTaken = dateTaken;
            this.lastModifiedDate = lastModifiedDate;
            this.captureInfo = captureInfo;
        }


        @Override
        public String toString() {
            return "MediaStoreItem{" +
                    "id=" + id +
                    ", localPath='" + localPath + '\'' +
                    ", mediaStoreUri=" + mediaStoreUri +
                    ", dateTaken=" + dateTaken +
                    ", lastModifiedDate=" + lastModifiedDate +
                    '}';
        }
    }
}
