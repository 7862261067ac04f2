/*
 * Dagger factory that builds a new BatteryStore on each get: it takes a BatteryController from its
 * provider, constructs the store with it, then runs the members injector on that store before
 * returning it.
 */
package com.bq.camera3.camera.battery;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BatteryStoreFactory implements Factory<BatteryStore> {
  private final MembersInjector<BatteryStore> membersInjector;

  private final Provider<BatteryController> batteryControllerProvider;

  public BatteryStoreFactory(
      MembersInjector<BatteryStore> membersInjector,
      Provider<BatteryController> batteryControllerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert batteryControllerProvider != null;
    this.batteryControllerProvider = batteryControllerProvider;
  }

  @Override
  public BatteryStore get() {
    // Construction comes first and injection second, so the controller is in place from the
    // constructor but injected members are only filled in once injectMembers returns.
    return MembersInjectors.injectMembers(membersInjector, new BatteryStore(batteryControllerProvider.get()));
  }

  public static Factory<BatteryStore> create(
      MembersInjector<BatteryStore> membersInjector,
      Provider<BatteryController> batteryControllerProvider) {
    return new BatteryStoreFactory(membersInjector, batteryControllerProvider);
  }
}
