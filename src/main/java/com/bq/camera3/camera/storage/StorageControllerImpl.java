/*
 * Writes captured photos and videos to internal storage or to a granted SD-card tree, then indexes
 * them. saveJpeg and saveDng pick the target with isExternalTarget and open an output stream from
 * SdStorageController or FileStorage. JPEG data goes out through a channel followed by EXIF, and
 * DNG data through DngCreator. Each saved file is then registered through MediaStoreRecorder,
 * unless an external request supplied its own destination. Multi-frame captures can reuse a
 * placeholder kept in ThumbnailService, keyed by the capture's generation timestamp.
 */
package com.bq.camera3.camera.storage;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.net.Uri;
import android.os.StatFs;
import android.support.v4.util.Pair;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.StorageValues;
import com.bq.camera3.photos.ThumbnailService;
import com.bq.ralrator.memory.MemoryBlock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import timber.log.Timber;

public class StorageControllerImpl implements StorageController {
    private final CameraStore cameraStore;
    /**
     * Adds EXIF after the image bytes are on disk, with separate calls for SD-card and internal
     * files.
     */
    private final StorageWriter exifWriter;
    private final MediaStoreRecorder mediaStoreRecorder;
    private final SdStorageController storageAccess;
    private final FileStorage fileStorage;
    /**
     * Thumbnail cache that also holds placeholders for captures still being processed, keyed by
     * generation timestamp.
     */
    private final ThumbnailService photoRepository;

    public StorageControllerImpl(CameraStore cameraStore, StorageWriter exifWriter,
            MediaStoreRecorder mediaStoreRecorder, SdStorageController storageAccess,
            FileStorage fileStorage, ThumbnailService photoRepository) {
        this.cameraStore = cameraStore;
        this.exifWriter = exifWriter;
        this.mediaStoreRecorder = mediaStoreRecorder;
        this.storageAccess = storageAccess;
        this.fileStorage = fileStorage;
        this.photoRepository = photoRepository;
    }

    @Override
    public MediaSaveResult createRecordForUri(Uri fileUri, boolean processed) {
        // A null URI is passed on as a null path; the recorder decides what that query returns.
        String storagePath = null;
        if(fileUri != null){
            storagePath = storageAccess.toStoragePath(fileUri);
        }
        return mediaStoreRecorder.query(storagePath, processed);
    }

    @Override
    public MediaSaveResult createDefaultRecord() {
        return mediaStoreRecorder.reset();
    }

    @Override
    public boolean canAccessExternalStorage() {
        return storageAccess.hasPersistedAccess();
    }

    @Override
    public Uri getExternalRootUri() {
        return storageAccess.getPersistedRootUri();
    }

    @Override
    public void releaseExternalAccess() {
        storageAccess.releaseAllPermissions();
    }

    @Override
    public boolean isExternalTarget(StorageValues storage, Uri rootUri) {
        // All three conditions must hold; e.g. EXTERNAL with a null root, or without persisted
        // access, falls back to internal storage.
        return storage.equals(StorageValues.EXTERNAL)
                && storageAccess.hasPersistedAccess()
                && rootUri != null;
    }

    @Override
    public MediaSaveResult saveJpeg(PhotoData photoData, ExternalCameraRequest externalCameraRequest,
            StorageValues storage, Uri rootUri) throws NotEnoughSpaceException, IOException {
        // shouldRecord is false only when an external request carries a destinationUri; the file
        // then goes where the request says and gets no media-store row.
        boolean shouldRecord = externalCameraRequest == null
                || externalCameraRequest.destinationUri == null;  // Non external request store on mediaStore

        // Internal-only captures always use internal storage, even when EXTERNAL is selected.
        boolean isPhotoCapture = !photoData.captureInfo.internalOnly;
        boolean isExternalRoot = isExternalTarget(storage, rootUri) && isPhotoCapture;
        // JPEG OutputStream
        Pair<OutputStream, MediaStoreData> jpegStream = isExternalRoot ?
                storageAccess.createOutputStream(photoData, rootUri, "jpg", "image/jpeg")
                : fileStorage.openPhotoStream(externalCameraRequest, photoData, "jpg", shouldRecord);

        if (jpegStream != null) {
            try {
                // Write to disk.
                int bytesWritten = writeExif(photoData, jpegStream.first, jpegStream.second, isExternalRoot);
                if (bytesWritten > 0) {
                    if (shouldRecord) {
                        MediaStoreData fileInfo = jpegStream.second;
                        // The real size is only known now, because the stream factories created
                        // the record with size 0.
                        fileInfo.size = bytesWritten;
                        Uri uri;
                        // True only for a non-original frame of a multi-frame capture whose
                        // placeholder is still cached; that placeholder's URI is reused instead of
                        // adding a row.
                        if (hasPendingCapture(photoData)) {
                            uri = updatePendingRecord(photoData, fileInfo.path);
                        } else {
                            // The normal frame kept beside an HDR photo leaves the HDR photo's placeholder.
                            if (isMultiFrameCapture(photoData) && !photoData.captureInfo.hdrInfo.isOriginalCapture()) {
                                // This clears the whole thumbnail cache, not just this capture's
                                // entry.
                                clearPhotoCache();
                            }
                            uri = mediaStoreRecorder.indexPhoto(photoData, fileInfo,
                                    "image/jpeg");
                        }
                        // If indexing or the placeholder lookup yields null, control falls through
                        // to the failure log and getData below.
                        if (uri != null) {
                            return mediaStoreRecorder.addItem(
                                    ContentUris.parseId(uri), fileInfo.path, uri, photoData.captureInfo.generationTimestamp,
                                    System.currentTimeMillis(), externalCameraRequest);
                        }
                    } else {
                        // externalCameraRequest is non-null here because shouldRecord is false; id
                        // -1 and a null URI mark a file outside the media store, at the request's
                        // saveLocation.
                        return mediaStoreRecorder.addItem(
                                -1L,
                                externalCameraRequest.saveLocation.getAbsolutePath(),
                                null,
                                photoData.captureInfo.generationTimestamp,
                                System.currentTimeMillis(),
                                externalCameraRequest);
                    }
                } else {
                    // If there is no EXIF data saved, the JPEG for the photo should be considered corrupted.
                    boolean deleteResult = new File(jpegStream.second.path).delete();
                    // The thumbnail is dropped only when the empty file was actually deleted.
                    if (deleteResult) {
                        Timber.v("Invalid file was deleted.");
                        removePhoto(photoData.captureInfo.generationTimestamp);
                    }
                }
            } catch (IOException e) {
                Timber.d(e, "There was an error saving the file");
                // An IOException whose message mentions EDQUOT deletes the partial file and
                // becomes NotEnoughSpaceException; any other IOException is rethrown unchanged.
                if (e.getMessage() != null && e.getMessage().contains("EDQUOT")) {
                    boolean deleteResult = new File(jpegStream.second.path).delete();
                    if (deleteResult) {
                        Timber.v("Invalid file was deleted.");
                    }
                    throw new NotEnoughSpaceException("There isn't enough space to save the photo");
                } else {
                    throw e;
                }
            }
        }
        // Reached when no stream could be opened, nothing was written or indexing returned null;
        // the recorder's current data is returned instead of a new item.
        Timber.e("Failed saving picture. Couldn't generate media store data or Exif data was invalid.");
        return mediaStoreRecorder.getData();
    }

    @Override
    public MediaSaveResult saveFile(File file, ExternalCameraRequest externalCameraRequest, Location location,
            Size size, long date) {
        return fileStorage.saveVideo(file, externalCameraRequest, location, size, date);
    }

    @Override
    public MediaSaveResult saveDng(PhotoData photoData, ExternalCameraRequest externalCameraRequest,
            StorageValues storage, Uri rootUri) throws IOException {
        boolean shouldRecord = externalCameraRequest == null
                || externalCameraRequest.destinationUri == null;  // Non external request store on mediaStore

        // Unlike saveJpeg, internalOnly is not consulted here, so any DNG follows the EXTERNAL
        // setting alone.
        Pair<OutputStream, MediaStoreData> mediaOut = isExternalTarget(storage, rootUri) ?
                storageAccess.createOutputStream(photoData, rootUri, "dng", "image/x-adobe-dng")
                : fileStorage.openPhotoStream(externalCameraRequest, photoData, "dng", shouldRecord);
        if (mediaOut == null) {
            Timber.e("Failed saving dng. Couldn't generate media store data.");
            return mediaStoreRecorder.getData();
        }

        CameraState cameraState = cameraStore.state();
        final CameraCharacteristics characteristics =
                cameraState.availableCameras.get(photoData.captureInfo.isRearCamera ? "0" : "1");

        final DngCreator dngCreator = new DngCreator(characteristics, photoData.captureResult);

        // The EXIF orientation combines sensor orientation, capture rotation and facing from the
        // current capabilities.
        int rotation = RotationUtil.toExifOrientation(RotationUtil.getOrientation(
                cameraStore.getCurrentCapabilities().getSensorOrientation(),
                photoData.captureInfo.rotation, cameraStore.getCurrentCapabilities().isFrontFacing()));

        dngCreator.setOrientation(rotation);
        if (photoData.captureInfo.location != null) {
            dngCreator.setLocation(photoData.captureInfo.location);
        }

        // try-with-resources closes both the output and the raw input stream even if writing
        // throws, and the IOException reaches the caller.
        try (OutputStream dngOut = mediaOut.first;
                InputStream rawData = photoData.block.getInputStream()) {
            dngCreator.writeInputStream(dngOut, photoData.photoSize, rawData, 0);
        }

        if (shouldRecord) {
            // The recorded size is the raw block's size, not a count of DNG bytes written.
            mediaOut.second.size = photoData.block.getSize();
            Uri uri = mediaStoreRecorder.indexPhoto(photoData, mediaOut.second, "image/x-adobe-dng");

            MediaSaveResult mediaSaveResult;
            if (uri != null) {
                mediaSaveResult = mediaStoreRecorder.addItem(
                        ContentUris.parseId(uri), mediaOut.second.path, uri,
                        photoData.captureInfo.generationTimestamp, System.currentTimeMillis(), externalCameraRequest);
            } else {
                Timber.e("Fail saving dng");
                return mediaStoreRecorder.getData();
            }
            return mediaSaveResult;
        } else {
            return mediaStoreRecorder.addItem(
                    -1L,
                    externalCameraRequest.saveLocation.getAbsolutePath(),
                    null,
                    photoData.captureInfo.generationTimestamp,
                    System.currentTimeMillis(),
                    externalCameraRequest);
        }
    }

    @Override
    public void clearPhotoCache() {
        photoRepository.clearAll();
    }

    @Override
    public void cachePhoto(Bitmap result, long id) {
        photoRepository.addThumbnail(result, id);
    }

    @Override
    public void removePhoto(long id) {
        // The id is resolved to a cached timestamp first, and only a found entry is removed.
        Long pendingTimestamp = photoRepository.findTimestamp(id);
        if (pendingTimestamp != null) {
            photoRepository.removeThumbnail(pendingTimestamp);
        }
    }

    private boolean hasPendingCapture(PhotoData photoData) {
        // The placeholder is the HDR photo's: the normal frame kept beside it gets its own row.
        if (isMultiFrameCapture(photoData) && !photoData.captureInfo.hdrInfo.isOriginalCapture()) {
            // A placeholder counts as pending only while the cache still maps this capture's
            // generation timestamp.
            Long pendingTimestamp = photoRepository.findTimestamp(photoData.captureInfo.generationTimestamp);
            return pendingTimestamp != null;
        } else {
            return false;
        }
    }

    /**
     * HDR, PHOTOSOLID, AUX_CAMERA and both bokeh types qualify, but only when a capture result is
     * attached.
     */
    private boolean isMultiFrameCapture(PhotoData photoData) {
        boolean isMultiFrameType = photoData.captureInfo.photoCaptureType == CaptureType.HDR
                || photoData.captureInfo.photoCaptureType == CaptureType.PHOTOSOLID
                || photoData.captureInfo.photoCaptureType == CaptureType.AUX_CAMERA
                || photoData.captureInfo.photoCaptureType == CaptureType.BOKEH_SINGLECAM
                || photoData.captureInfo.photoCaptureType == CaptureType.BOKEH_DUALCAM;

        return isMultiFrameType && photoData.captureResult != null;
    }

    private Uri updatePendingRecord(PhotoData photoData, String updateRemaining) {
        Timber.v("[Photos] Update processing capture");
        Long pendingTimestamp = photoRepository.findTimestamp(photoData.captureInfo.generationTimestamp);
        if (pendingTimestamp != null) {
            // Returns the URI that ThumbnailService builds for the cached placeholder with the new
            // file path; if no placeholder is cached, null sends saveJpeg to its failure path.
            return photoRepository.buildUri(pendingTimestamp, updateRemaining, 1,
                    "image/jpeg");
        } else {
            return null;
        }
    }

    private int writeExif(PhotoData photoData, OutputStream outputStream,
            MediaStoreData fileInfo, boolean isExternalStorage) throws IOException {
        // EXIF is written only after the image bytes are written and flushed, and only if at least
        // one byte went out.
        int bytesWritten = writeBuffer(photoData.block, outputStream);
        if (bytesWritten > 0) {
            Timber.d("Writing Exif for external storage %b", isExternalStorage);
            if (isExternalStorage) {
                exifWriter.writeSdCard(photoData, fileInfo);
            } else {
                exifWriter.writeInternal(photoData, fileInfo);
            }
        }
        return bytesWritten;
    }

    private int writeBuffer(MemoryBlock buffer, OutputStream outputStream) throws IOException {
        long startTimestamp = System.currentTimeMillis();
        WritableByteChannel channel = Channels.newChannel(outputStream);
        ((Buffer) buffer.getUsableBuffer()).rewind();
        int result = 0;
        // A single write call; its return value is the byte count reported upward, and closing the
        // channel also closes outputStream.
        result = channel.write(buffer.getUsableBuffer());
        channel.close();
        outputStream.flush();
        long end = System.currentTimeMillis();
        Timber.d("Finish write exif + picture in %dms", end - startTimestamp);
        return result;
    }

    @Override
    public boolean hasEnoughSpace(StorageValues storageValue, Uri rootUri) {
        boolean enoughSpace;

        if (isExternalTarget(storageValue, rootUri)) {
            // Space is measured on the volume behind the persisted grant, not on rootUri itself;
            // without a grant the answer is false.
            Uri permissionUri = storageAccess.getPersistedRootUri();
            if (permissionUri == null) {
                return false;
            }
            File destinationFile = new File(storageAccess.toStoragePath(permissionUri));
            StatFs stat = new StatFs(destinationFile.getAbsolutePath());
            // Free bytes must exceed 52428800 (50 MiB); e.g. 10000 free blocks of 4096 bytes give
            // 40960000, which is not enough.
            enoughSpace = (stat.getAvailableBlocksLong()*stat.getBlockSizeLong())
                    > 52428800L;
        } else {
            File destinationFolder = StorageStore.INTERNAL_CAMERA_FOLDER;
            // Ensures the internal camera folder exists before its allocatable bytes are measured
            // against the same 52428800 threshold.
            fileStorage.ensureDirectory(destinationFolder);
            enoughSpace = fileStorage.getAllocatableBytes() > 52428800L;
        }
        return enoughSpace;
    }

    @Override
    public long getFreeSpaceReserve() {
        // Subtracts 209715200 bytes (200 MiB); e.g. 150 MiB allocatable gives a negative reserve
        // of -50 MiB.
        return fileStorage.getAllocatableBytes() - 209715200L;
    }

    @Override
    public String toString() {
        return "StorageControllerImpl{}";
    }
}
