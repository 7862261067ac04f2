package com.bq.camera3.camera.storage;

import android.location.Location;
import android.support.v4.util.Pair;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;

import java.io.File;
import java.io.OutputStream;

/**
 * Provide access to the file system.
 */
public interface FileStorage{

    /**
     * Creates the directory structure if it has not been created.
     *
     * @param folder the desired folder
     */
    void ensureDirectory(final File folder);
    /**
     * In StorageInfoImpl, -1 means the internal camera folder is not a writable directory. 0 also
     * follows a failed StorageManager query.
     */
    long getAllocatableBytes();

    /**
     * Save a video file with its corresponding metadata.
     *
     * @param videoFile   file of the video
     * @param captureInfo capture information
     * @param location    physical location
     * @param resolution  video resolution
     * @param duration    video duration
     * @return information about stored entry in media store
     */
    MediaSaveResult saveVideo(File videoFile, ExternalCameraRequest captureInfo, Location location, Size resolution, long duration);

    /**
     * isToInternalFolder picks a generated name in the internal camera folder; otherwise the
     * request's saveLocation is used. StorageInfoImpl returns null when the stream cannot be
     * opened.
     */
    Pair<OutputStream, MediaStoreData> openPhotoStream(ExternalCameraRequest captureInfo, PhotoData photoStorageInfo, String extension, boolean isToInternalFolder) ;
}
