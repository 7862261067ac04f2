/*
 * Exposes AuxCameraStore as a generic Store<?> binding. Each get() resolves the store provider,
 * converts the store through StoreAccessor.asStore and rejects a null result.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuxCameraStoreProviderFactory
    implements Factory<Store<?>> {
  private final Provider<AuxCameraStore> auxCameraStoreProvider;

  public AuxCameraStoreProviderFactory(Provider<AuxCameraStore> auxCameraStoreProvider) {
    assert auxCameraStoreProvider != null;
    this.auxCameraStoreProvider = auxCameraStoreProvider;
  }

  @Override
  public Store<?> get() {
    // A null from asStore becomes a NullPointerException with the given message instead of being
    // returned.
    return Preconditions.checkNotNull(AuxCameraStore.StoreAccessor.asStore(auxCameraStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<AuxCameraStore> auxCameraStoreProvider) {
    return new AuxCameraStoreProviderFactory(auxCameraStoreProvider);
  }
}
