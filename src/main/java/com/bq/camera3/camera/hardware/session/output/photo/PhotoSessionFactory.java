/*
 * Supplies a PhotoCaptureSession: each get call fetches a JpegCaptureSession from its provider and
 * passes it to the photo store's asPhotoProcessor. A null result is rejected with a
 * NullPointerException. The static create method only wraps the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.jpeg.JpegCaptureSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoSessionFactory implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders photoStore;

  private final Provider<JpegCaptureSession> sessionProvider;

  public PhotoSessionFactory(
      PhotoStore.PhotoProviders photoStore,
      Provider<JpegCaptureSession> sessionProvider) {
    assert photoStore != null;
    this.photoStore = photoStore;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    // The provider is asked on every call, so asPhotoProcessor receives whatever instance the
    // provider yields at that moment.
    return Preconditions.checkNotNull(
        photoStore.asPhotoProcessor(sessionProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders photoStore,
      Provider<JpegCaptureSession> sessionProvider) {
    return new PhotoSessionFactory(photoStore, sessionProvider);
  }
}
