/*
 * Supplies the connectivity store typed as Store<?>: on each get it fetches a ConnectivityStore
 * from storeProvider and passes it through ConnectivityStore.StoreModule.
 */
package com.bq.camera3.common.connectivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class StoreFactory implements Factory<Store<?>> {
  private final Provider<ConnectivityStore> storeProvider;

  public StoreFactory(Provider<ConnectivityStore> storeProvider) {
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {
    // provideStore returns its argument as is, so the check throws a NullPointerException with
    // this message only when storeProvider.get() returns null.
    return Preconditions.checkNotNull(
        ConnectivityStore.StoreModule.provideStore(storeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<ConnectivityStore> storeProvider) {
    return new StoreFactory(storeProvider);
  }
}
