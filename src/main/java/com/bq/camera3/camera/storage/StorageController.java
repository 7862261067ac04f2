/*
 * Contract for saving captures and managing where they go. It covers JPEG, DNG and video saves
 * that return a MediaSaveResult, upkeep of the thumbnail cache, media-store record lookups, access
 * to a granted external root, and free-space checks.
 */
package com.bq.camera3.camera.storage;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.StorageValues;

import java.io.File;
import java.io.IOException;

public interface StorageController {

    /**
     * In StorageControllerImpl, rootUri is used only when storage is EXTERNAL, access is held and
     * the capture is not internal-only; a disk-quota IOException becomes NotEnoughSpaceException.
     */
    MediaSaveResult saveJpeg(PhotoData frame, ExternalCameraRequest externalCameraRequest,
            StorageValues storage, Uri rootUri) throws NotEnoughSpaceException, IOException;

    MediaSaveResult saveFile(File file, ExternalCameraRequest externalCameraRequest,
            Location location, Size videoSize, long date);

    MediaSaveResult createDefaultRecord();

    void clearPhotoCache();

    void removePhoto(long id);

    void cachePhoto(Bitmap result, long id);

    /**
     * Unlike saveJpeg, the DNG path in StorageControllerImpl does not map disk-quota errors to
     * NotEnoughSpaceException.
     */
    MediaSaveResult saveDng(PhotoData frame, ExternalCameraRequest externalCameraRequest,
            StorageValues storage, Uri rootUri) throws IOException;

    boolean canAccessExternalStorage();

    MediaSaveResult createRecordForUri(Uri fileUri, boolean processed);

    Uri getExternalRootUri();

    void releaseExternalAccess();

    /**
     * In StorageControllerImpl this is true only when storage is EXTERNAL, persisted access exists
     * and storagePath is non-null.
     */
    boolean isExternalTarget(StorageValues storage, Uri storagePath);

    boolean hasEnoughSpace(StorageValues storage, Uri storagePath);

    /**
     * In StorageControllerImpl this can be negative when less than the reserve is free.
     */
    long getFreeSpaceReserve();
}
