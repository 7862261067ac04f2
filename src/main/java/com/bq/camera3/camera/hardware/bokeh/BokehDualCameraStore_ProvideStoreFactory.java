/*
 * Exposes the BokehDualCameraStore as a generic Store<?> binding. It does this by passing the
 * provided store through DualCameraStoreBinding.asStore. A null result is rejected by checkNotNull
 * with the message shown.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.flux.Store;

public final class BokehDualCameraStore_ProvideStoreFactory implements dagger.internal.Factory<Store<?>> {
  private final javax.inject.Provider<BokehDualCameraStore> storeProvider;

  public BokehDualCameraStore_ProvideStoreFactory(
      javax.inject.Provider<BokehDualCameraStore> storeProvider) {  
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {  
    return dagger.internal.Preconditions.checkNotNull(BokehDualCameraStore.DualCameraStoreBinding.asStore(storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Store<?>> create(
      javax.inject.Provider<BokehDualCameraStore> storeProvider) {  
    return new BokehDualCameraStore_ProvideStoreFactory(storeProvider);
  }
}
