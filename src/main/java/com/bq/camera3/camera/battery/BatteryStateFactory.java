/*
 * Dagger factory that supplies the BatteryController: each get takes a SystemBatteryController
 * from its provider and passes it through the module's provideBatteryController, which returns it
 * unchanged as the interface type.
 */
package com.bq.camera3.camera.battery;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BatteryStateFactory
    implements Factory<BatteryController> {
  private final BatteryStore.BatteryStoreModule module;

  private final Provider<SystemBatteryController> systemBatteryControllerProvider;

  public BatteryStateFactory(
      BatteryStore.BatteryStoreModule module,
      Provider<SystemBatteryController> systemBatteryControllerProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null argument is not
    // caught here and fails later, when get uses it.
    assert module != null;
    this.module = module;
    assert systemBatteryControllerProvider != null;
    this.systemBatteryControllerProvider = systemBatteryControllerProvider;
  }

  @Override
  public BatteryController get() {
    // A null from the module method is not returned; checkNotNull throws NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        module.provideBatteryController(systemBatteryControllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BatteryController> create(
      BatteryStore.BatteryStoreModule module,
      Provider<SystemBatteryController> systemBatteryControllerProvider) {
    return new BatteryStateFactory(module, systemBatteryControllerProvider);
  }
}
