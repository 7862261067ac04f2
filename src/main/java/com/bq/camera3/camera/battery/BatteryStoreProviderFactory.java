/*
 * Dagger factory that exposes a BatteryStore as a Store<?>: it gets the store from its provider
 * and passes it through the module's static provideStore, which returns it unchanged.
 */
package com.bq.camera3.camera.battery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class BatteryStoreProviderFactory
    implements Factory<Store<?>> {
  private final Provider<BatteryStore> batteryStoreProvider;

  public BatteryStoreProviderFactory(Provider<BatteryStore> batteryStoreProvider) {
    assert batteryStoreProvider != null;
    this.batteryStoreProvider = batteryStoreProvider;
  }

  @Override
  public Store<?> get() {
    // If provideStore returns null, checkNotNull throws NullPointerException with this message
    // instead of returning it.
    return Preconditions.checkNotNull(
        BatteryStore.BatteryStoreModule.provideStore(batteryStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<BatteryStore> batteryStoreProvider) {
    return new BatteryStoreProviderFactory(batteryStoreProvider);
  }
}
