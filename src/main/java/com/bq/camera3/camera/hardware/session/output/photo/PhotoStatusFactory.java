/*
 * Dagger factory for a PipelineController, obtained from
 * PhotoStore.PhotoProviders.providePhotoStatus each time get is called; a null return makes
 * Preconditions.checkNotNull throw a NullPointerException with the message shown.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PhotoStatusFactory implements Factory<PipelineController> {

  private final PhotoStore.PhotoProviders photoStore;

  public PhotoStatusFactory(PhotoStore.PhotoProviders photoStore) {
    assert photoStore != null;
    this.photoStore = photoStore;
  }

  @Override
  public PipelineController get() {
    return providePhotoStatus();
  }

  public PipelineController providePhotoStatus() {
    return Preconditions.checkNotNull(photoStore.providePhotoStatus(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PipelineController> create(PhotoStore.PhotoProviders photoStore) {
    return new PhotoStatusFactory(photoStore);
  }
}
