/*
 * On each get, provideEntry asks entryProvider for a PhotoOutput, passes it to
 * PhotoStore.PhotoProviders.provideEntry and returns the resulting CaptureRequestBuilder; a null
 * result becomes a NullPointerException from Preconditions.checkNotNull.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that supplies a CaptureRequestBuilder by passing a PhotoOutput from the provider
 * to provideEntry.
 */
public final class PhotoStoreEntryFactory implements Factory<CaptureRequestBuilder> {
  private final PhotoStore.PhotoProviders photoStore;
  private final Provider<PhotoOutput> entryProvider;

  public PhotoStoreEntryFactory(PhotoStore.PhotoProviders photoStore,
      Provider<PhotoOutput> entryProvider) {
    assert photoStore != null;
    this.photoStore = photoStore;
    assert entryProvider != null;
    this.entryProvider = entryProvider;
  }

  @Override
  public CaptureRequestBuilder get() {
    return provideEntry();
  }

  /**
   * Nothing is cached here, so each call fetches a PhotoOutput from the provider again; the
   * provider's own binding decides whether that is a new instance.
   */
  public CaptureRequestBuilder provideEntry() {
    return Preconditions.checkNotNull(photoStore.provideEntry(entryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CaptureRequestBuilder> create(PhotoStore.PhotoProviders photoStore,
      Provider<PhotoOutput> entryProvider) {
    return new PhotoStoreEntryFactory(photoStore, entryProvider);
  }
}
