/*
 * Dagger factory for the ImageMatcher returned by PhotoStore.PhotoProviders.providePhotoOutput,
 * which takes no other inputs; get delegates to providePhotoOutput, and a null result makes
 * Preconditions.checkNotNull throw a NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;

public final class PhotoOutputFactory implements Factory<ImageMatcher> {
  private final PhotoStore.PhotoProviders photoStore;

  public PhotoOutputFactory(PhotoStore.PhotoProviders photoStore) {
    assert photoStore != null;
    this.photoStore = photoStore;
  }

  @Override
  public ImageMatcher get() {
    return providePhotoOutput();
  }

  public ImageMatcher providePhotoOutput() {
    return Preconditions.checkNotNull(photoStore.providePhotoOutput(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageMatcher> create(PhotoStore.PhotoProviders photoStore) {
    return new PhotoOutputFactory(photoStore);
  }
}
