/*
 * Dagger Factory that builds a new StorageControllerImpl on each get() from six providers, one per
 * constructor dependency. Nothing is cached, so every call resolves all six providers again. The
 * static create method only wraps the providers in a new factory.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.photos.ThumbnailService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each provider field feeds the constructor parameter of the same position, in declaration order.
 */
public final class StorageControllerImpl_Factory implements Factory<StorageControllerImpl> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<StorageWriter> exifWriterProvider;

  private final Provider<MediaStoreRecorder> mediaStoreRecorderProvider;

  private final Provider<SdStorageController> storageAccessProvider;

  private final Provider<FileStorage> fileStorageProvider;

  private final Provider<ThumbnailService> photoRepositoryProvider;

  public StorageControllerImpl_Factory(Provider<CameraStore> cameraStoreProvider,
      Provider<StorageWriter> exifWriterProvider,
      Provider<MediaStoreRecorder> mediaStoreRecorderProvider,
      Provider<SdStorageController> storageAccessProvider,
      Provider<FileStorage> fileStorageProvider,
      Provider<ThumbnailService> photoRepositoryProvider) {
    // These assertions only fire when the JVM runs with assertions enabled; otherwise a null
    // provider fails later, inside get().
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert exifWriterProvider != null;
    this.exifWriterProvider = exifWriterProvider;
    assert mediaStoreRecorderProvider != null;
    this.mediaStoreRecorderProvider = mediaStoreRecorderProvider;
    assert storageAccessProvider != null;
    this.storageAccessProvider = storageAccessProvider;
    assert fileStorageProvider != null;
    this.fileStorageProvider = fileStorageProvider;
    assert photoRepositoryProvider != null;
    this.photoRepositoryProvider = photoRepositoryProvider;
  }

  @Override
  public StorageControllerImpl get() {
    // Argument order must follow the constructor: camera store, EXIF writer, media-store recorder,
    // SD storage, file storage, then thumbnail service.
    return new StorageControllerImpl(cameraStoreProvider.get(), exifWriterProvider.get(), mediaStoreRecorderProvider.get(), storageAccessProvider.get(), fileStorageProvider.get(), photoRepositoryProvider.get());
  }

  public static Factory<StorageControllerImpl> create(Provider<CameraStore> cameraStoreProvider,
      Provider<StorageWriter> exifWriterProvider,
      Provider<MediaStoreRecorder> mediaStoreRecorderProvider,
      Provider<SdStorageController> storageAccessProvider,
      Provider<FileStorage> fileStorageProvider,
      Provider<ThumbnailService> photoRepositoryProvider) {
    // Only wraps the providers and resolves none of them; resolution happens in get().
    return new StorageControllerImpl_Factory(cameraStoreProvider, exifWriterProvider, mediaStoreRecorderProvider, storageAccessProvider, fileStorageProvider, photoRepositoryProvider);
  }
}
