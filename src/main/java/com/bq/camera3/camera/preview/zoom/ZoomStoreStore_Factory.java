/*
 * Dagger factory that hands out the provider's ZoomStore typed as a plain Store<?>, failing with
 * the fixed message if the result is null.
 */
package com.bq.camera3.camera.preview.zoom;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.bq.camera3.flux.Store;

public final class ZoomStoreStore_Factory implements Factory<Store<?>> {
  private final Provider<ZoomStore> zoomStoreProvider;

  public ZoomStoreStore_Factory(Provider<ZoomStore> zoomStoreProvider) {
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
  }

  @Override
  public Store<?> get() {
    // Each call asks the provider again, so whether the same store is returned depends on that
    // provider.
    return provideStore();
  }

  public Store<?> provideStore() {
      return Preconditions.checkNotNull(ZoomStore.ZoomStoreAccessor.asStore(zoomStoreProvider.get()),
          "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<ZoomStore> zoomStoreProvider) {
    return new ZoomStoreStore_Factory(zoomStoreProvider);
  }
}
