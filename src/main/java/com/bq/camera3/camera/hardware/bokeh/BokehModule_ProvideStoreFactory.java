/*
 * Publishes the single-camera bokeh store to Dagger under the wildcard Store<?> type: each get()
 * takes the store from its provider and converts it through the binding's static asStore method.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.flux.Store;

public final class BokehModule_ProvideStoreFactory implements dagger.internal.Factory<Store<?>> {
  private final javax.inject.Provider<BokehSingleCameraStore> storeProvider;

  public BokehModule_ProvideStoreFactory(javax.inject.Provider<BokehSingleCameraStore> storeProvider) {  
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {  
    // A null result from asStore is rejected with a NullPointerException rather than returned.
    return dagger.internal.Preconditions.checkNotNull(
        BokehSingleCameraStore.SingleCameraStoreBinding.asStore(storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Store<?>> create(
      javax.inject.Provider<BokehSingleCameraStore> storeProvider) {  
    return new BokehModule_ProvideStoreFactory(storeProvider);
  }
}
