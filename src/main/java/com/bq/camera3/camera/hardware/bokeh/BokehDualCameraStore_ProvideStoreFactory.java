package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.flux.Store;

/**
 * Exposes BokehDualCameraStore as a generic Store through the binding's asStore method.
 */
public final class BokehDualCameraStore_ProvideStoreFactory implements a.a.Factory<Store<?>> {
  private final javax.a.Provider<BokehDualCameraStore> storeProvider;

  public BokehDualCameraStore_ProvideStoreFactory(
      javax.a.Provider<BokehDualCameraStore> storeProvider) {  
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {  
    // A null result fails here instead of reaching the consumer.
    return a.a.Preconditions.checkNotNull(BokehDualCameraStore.DualCameraStoreBinding.asStore(storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.Factory<Store<?>> create(
      javax.a.Provider<BokehDualCameraStore> storeProvider) {  
    return new BokehDualCameraStore_ProvideStoreFactory(storeProvider);
  }
}
