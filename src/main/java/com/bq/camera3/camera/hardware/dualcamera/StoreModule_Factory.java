/*
 * Exposes the DualCameraStore as a Store<?> by passing the provided instance through
 * StoreAccessors.asStore. A null result throws a NullPointerException with the message.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Store;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StoreModule_Factory implements Factory<Store<?>> {
  private final Provider<DualCameraStore> dualCameraStoreProvider;

  public StoreModule_Factory(Provider<DualCameraStore> dualCameraStoreProvider) {
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
  }

  @Override
  public Store<?> get() {
    return provide();
  }

  public Store<?> provide() {
    return Preconditions.checkNotNull(
        DualCameraStore.StoreAccessors.asStore(dualCameraStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<DualCameraStore> dualCameraStoreProvider) {
    return new StoreModule_Factory(dualCameraStoreProvider);
  }
}
