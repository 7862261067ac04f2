/*
 * Dagger factory for a PhotoCaptureSession built around a PhotosolidSource. get delegates to
 * providePhotosolid, which takes a PhotosolidSource from its provider and passes it to
 * PhotoStore.PhotoProviders.providePhotosolid. The static create method builds the same factory as
 * the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidSource;

import javax.inject.Provider;

public final class PhotosolidSourceFactory implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders photoStore;
  private final Provider<PhotosolidSource> photosolidProvider;

  public PhotosolidSourceFactory(PhotoStore.PhotoProviders photoStore, Provider<PhotosolidSource> photosolidProvider) {
    assert photoStore != null;
    this.photoStore = photoStore;
    assert photosolidProvider != null;
    this.photosolidProvider = photosolidProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return providePhotosolid();
  }

  /**
   * Runs on every get without caching; if the module method returns null,
   * Preconditions.checkNotNull throws a NullPointerException instead of passing the null on.
   */
  public PhotoCaptureSession providePhotosolid() {
    return Preconditions.checkNotNull(photoStore.providePhotosolid(photosolidProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhotoCaptureSession> create(PhotoStore.PhotoProviders photoStore, Provider<PhotosolidSource> photosolidProvider) {
    return new PhotosolidSourceFactory(photoStore, photosolidProvider);
  }
}
