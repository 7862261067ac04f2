/*
 * Contract for a local index of saved media. query loads entries from the Media Store, reset
 * clears them, addItem records one, and getData returns the latest snapshot. indexPhoto and
 * indexVideo insert new rows and return their content URIs.
 */
package com.bq.camera3.camera.storage;

import android.location.Location;
import android.net.Uri;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;

import java.io.File;

public interface MediaStoreRecorder {
    MediaSaveResult query(String path, boolean isFullLoad);
    MediaSaveResult reset();
    MediaSaveResult addItem(long id, String path, Uri mediaStoreUri, long photoDate, long modifiedTime,
                            ExternalCameraRequest captureInfo);

    /**
     * Get the content provided temporal data.
     *
     * @return the content provided data
     */
    MediaSaveResult getData();
    Uri indexPhoto(PhotoData photoStorageInfo, MediaStoreData photoFileInfo, String mimeType);

    Uri indexVideo(final File videoTargetFile, final Location location,
                   Size resolution, long duration);
}
