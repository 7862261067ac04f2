/*
 * Supplies a PanoramaStore as a generic Store by passing it through
 * PanoramaStore.StoreAccessor.asStore. A null result fails fast with a NullPointerException that
 * carries a message.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidedStoreFactory implements Factory<Store<?>> {
  private final Provider<PanoramaStore> panoramaStoreProvider;

  public ProvidedStoreFactory(Provider<PanoramaStore> panoramaStoreProvider) {
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
  }

  @Override
  public Store<?> get() {
    // checkNotNull throws with this message if the conversion returns null.
    return Preconditions.checkNotNull(
        PanoramaStore.StoreAccessor.asStore(panoramaStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<PanoramaStore> panoramaStoreProvider) {
    return new ProvidedStoreFactory(panoramaStoreProvider);
  }
}
