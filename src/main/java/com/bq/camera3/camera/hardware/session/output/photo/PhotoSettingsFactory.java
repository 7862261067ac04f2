/*
 * Supplies the ImageMatcher returned by the photo store's createFrontModeSettings on each get call
 * and rejects a null result with a NullPointerException; its only state is the store given to the
 * constructor or to create.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PhotoSettingsFactory implements Factory<ImageMatcher> {
  private final PhotoStore.PhotoProviders photoStore;

  public PhotoSettingsFactory(PhotoStore.PhotoProviders photoStore) {
    assert photoStore != null;
    this.photoStore = photoStore;
  }

  @Override
  public ImageMatcher get() {
    return Preconditions.checkNotNull(
        photoStore.createFrontModeSettings(),
        "Cannot return null from a non-@Nullable @Provides method");  }

  public static Factory<ImageMatcher> create(PhotoStore.PhotoProviders photoStore) {
    return new PhotoSettingsFactory(photoStore);
  }
}
