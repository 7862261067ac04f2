/*
 * get delegates to provideWdr, which hands the processor to PhotoStore.PhotoProviders.provideWdr
 * and returns what that method gives back; a null return makes Preconditions.checkNotNull throw a
 * NullPointerException. The static create method builds the same factory as the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrProcessor;

import javax.inject.Provider;

/**
 * Dagger factory that supplies a PhotoCaptureSession made from a WdrProcessor, which is
 * fetched from its provider on each get.
 */
public final class WdrSourceFactory implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders photoStore;
  private final Provider<WdrProcessor> wdrProvider;

  public WdrSourceFactory(PhotoStore.PhotoProviders photoStore,
      Provider<WdrProcessor> wdrProvider) {
    // The asserts take effect only when Java assertions are enabled; without them, a null argument
    // surfaces as a NullPointerException on the first call to provideWdr.
    assert photoStore != null;
    this.photoStore = photoStore;
    assert wdrProvider != null;
    this.wdrProvider = wdrProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provideWdr();
  }

  public PhotoCaptureSession provideWdr() {
    return Preconditions.checkNotNull(photoStore.provideWdr(wdrProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhotoCaptureSession> create(PhotoStore.PhotoProviders photoStore,
      Provider<WdrProcessor> wdrProvider) {
    return new WdrSourceFactory(photoStore, wdrProvider);
  }
}
