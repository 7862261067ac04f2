/*
 * Saves captured photos and videos to the camera folders and keeps the media index told about
 * them. saveVideo moves a finished recording into the internal camera folder or the place an
 * external request names, inserts it into the Media Store and adds it to the MediaStoreRecorder's
 * cached result. openPhotoStream opens the target photo file for writing and returns the metadata
 * later used for indexing. getAllocatableBytes reports free space for the internal folder.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.support.v4.util.Pair;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.util.ValueFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import timber.log.Timber;

/**
 * Implementation of FileStorage methods that is responsible of adding and modifying
 * MediaStore index after these operations.
 */
public class StorageInfoImpl implements FileStorage{
    private  ContentResolver resolver;
    private Context context;
    private MediaStoreRecorder mediaIndex;

    public StorageInfoImpl(MediaStoreRecorder mediaIndex, Application application, Context appContext) {
        this.mediaIndex = mediaIndex;
        resolver = application.getContentResolver();
        this.context = appContext;
    }


    /**
     * Saves a video files to the provided location.
     */
    @Override
    public MediaSaveResult saveVideo(final File videoFile,
                                     ExternalCameraRequest request,
                                     final Location location,
                                     Size resolution, long duration) {
        // The internal folder is used when there is no request, the request has no destination
        // URI, or it is not a video request. Only a video request with a destination uses its
        // saveLocation.
        boolean isToInternalFolder = request == null
                || (request.destinationUri == null || request.outputMode != CameraMode.VIDEO);

        File fileTarget;
        if (isToInternalFolder) {
            fileTarget = new File(StorageStore.INTERNAL_CAMERA_FOLDER, TimestampFormatter.buildVideoFileName("mp4"));
        } else {
            fileTarget= request.saveLocation;
        }

        // Only the direct parent is created and the result is not checked, so a failure here shows
        // up as a failed rename below.
        fileTarget.getParentFile().mkdir();

        // On failure the recording stays where it was and the current snapshot is returned
        // unchanged.
        if (!videoFile.renameTo(fileTarget)) {
            Timber.e("Could not move video %s to %s", videoFile.getAbsolutePath(), fileTarget.getAbsolutePath());
            return mediaIndex.getData();
        }
        Uri uri = mediaIndex.indexVideo(fileTarget, location, resolution, duration);
        if(uri != null) {
            // The id is parsed from the last path segment of the inserted URI. dateTaken is the
            // file's last-modified time in milliseconds, and the modified time is passed in
            // milliseconds for addItem to turn into seconds.
            return mediaIndex.addItem(ContentUris.parseId(uri),
                    fileTarget.getAbsolutePath(),
                    uri,
                    fileTarget.lastModified(),
                    System.currentTimeMillis(), request);
        }
        Timber.e("Could not add file %s to MediaStore", fileTarget.getAbsoluteFile());
        return mediaIndex.getData();
    }

    @Override
    public Pair<OutputStream, MediaStoreData> openPhotoStream(
            ExternalCameraRequest request,
            PhotoData photoStorageInfo,
            String extension,
            boolean isToInternalFolder) {

        MediaStoreData photoFileInfo;
        File photoFile;
        // Photos go either to the internal folder, under a name built from the capture info, or to
        // the request's save location. The caller chooses through isToInternalFolder, and request
        // must be non-null in the second case.
        if (isToInternalFolder) {
            photoFile = new File(StorageStore.INTERNAL_CAMERA_FOLDER, TimestampFormatter.buildPhotoFileName(extension, photoStorageInfo));
        } else {
            photoFile = request.saveLocation;
        }
        // Size is recorded as 0 at this point; the date is the capture's generation timestamp.
        photoFileInfo = new MediaStoreData(photoFile.getName(),
                photoFile.getAbsolutePath(),
                photoStorageInfo.captureInfo.generationTimestamp, 0, Uri.fromFile(photoFile));

        OutputStream stream = null;
        try {
            // Opens the file URI through the content resolver; the caller owns the stream and must
            // close it. The method returns null when the file cannot be opened.
            stream = resolver.openOutputStream(Uri.fromFile(photoFile));
            return new Pair<>(stream, photoFileInfo);

        } catch (FileNotFoundException e) {
            Timber.e("File not found %s", e);
        }
        return null;
    }

    @Override
    public long getAllocatableBytes() {
        File camera3InternalStorage = StorageStore.INTERNAL_CAMERA_FOLDER;
        // Creates the folder first, so the checks below do not fail just because it does not exist
        // yet. -1 means the folder is missing or not writable.
        ensureDirectory(camera3InternalStorage);

        if (!camera3InternalStorage.isDirectory() || !camera3InternalStorage.canWrite()) {
            return -1;
        }
        else {
            long mb = 0;
            try {
                StorageManager storageManager =
                        context.getSystemService(StorageManager.class);
                // Asks StorageManager for the bytes that can be allocated on the volume holding
                // the folder. An IOException is logged and 0 is returned.
                mb = storageManager.getAllocatableBytes(storageManager.getUuidForPath(camera3InternalStorage));
                Timber.i("Allocatable space: " + ValueFormatter.formatBytesShort(mb, false));
            } catch (IOException e) {
                Timber.e(e.getMessage());
            }
            return mb;
        }
    }

    @Override
    public void ensureDirectory(File folder) {
        // mkdirs creates every missing parent, but its result is ignored, so callers check the
        // folder themselves as getAllocatableBytes does.
        folder.mkdirs();
    }
}
