/*
 * Supplies a PhotoCaptureSession: each get call fetches a LuckyShotCapture from its provider and
 * passes it to the photo store's asLuckyShotProcessor. A null result fails at once with a
 * NullPointerException carrying the given message. The static create method only wraps the
 * constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.capture.LuckyShotCapture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoLensFactory implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders photoStore;

  private final Provider<LuckyShotCapture> lensProvider;

  public PhotoLensFactory(
      PhotoStore.PhotoProviders photoStore,
      Provider<LuckyShotCapture> lensProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument first
    // shows up as a NullPointerException in get.
    assert photoStore != null;
    this.photoStore = photoStore;
    assert lensProvider != null;
    this.lensProvider = lensProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return Preconditions.checkNotNull(
        photoStore.asLuckyShotProcessor(lensProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders photoStore,
      Provider<LuckyShotCapture> lensProvider) {
    return new PhotoLensFactory(photoStore, lensProvider);
  }
}
