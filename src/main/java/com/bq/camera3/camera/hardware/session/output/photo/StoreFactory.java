/*
 * Dagger factory that yields a Store<?>: provideStore takes a PhotoStore from storeProvider and
 * passes it to PhotoStore.PhotoProviders.provideStore, whose result is returned unless it is null,
 * in which case Preconditions.checkNotNull throws a NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class StoreFactory implements Factory<Store<?>> {
  private final PhotoStore.PhotoProviders photoStore;
  private final Provider<PhotoStore> storeProvider;

  public StoreFactory(PhotoStore.PhotoProviders photoStore, Provider<PhotoStore> storeProvider) {
    assert photoStore != null;
    this.photoStore = photoStore;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {
    return provideStore();
  }

  public Store<?> provideStore() {
    return Preconditions.checkNotNull(photoStore.provideStore(storeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(PhotoStore.PhotoProviders photoStore, Provider<PhotoStore> storeProvider) {
    return new StoreFactory(photoStore, storeProvider);
  }
}
