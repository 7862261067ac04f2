/*
 * Dagger provider that exposes CameraStore as a plain Store<?>, calling the static provideStore
 * directly, so no module instance is held. Each get asks the store provider again and rejects a
 * null result with a NullPointerException.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraStoreModule_ProvideStoreFactory implements Factory<Store<?>> {
  private final Provider<CameraStore> cameraStoreProvider;

  public CameraStoreModule_ProvideStoreFactory(Provider<CameraStore> cameraStoreProvider) {
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public Store<?> get() {
    return Preconditions.checkNotNull(
        CameraStore.CameraStoreModule.provideStore(cameraStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<CameraStore> cameraStoreProvider) {
    return new CameraStoreModule_ProvideStoreFactory(cameraStoreProvider);
  }
}
