/*
 * Supplies the DualCameraController binding by passing a fresh aux controller to the store's
 * asController. The result is checked to be non-null, so a null from asController throws a
 * NullPointerException carrying the message.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DualCameraOperationsModule_Factory implements Factory<DualCameraController> {
  private final DualCameraStore.StoreAccessors store;

  private final Provider<DualAuxCameraController> auxCameraControllerProvider;

  public DualCameraOperationsModule_Factory(
      DualCameraStore.StoreAccessors store,
      Provider<DualAuxCameraController> auxCameraControllerProvider) {
    assert store != null;
    this.store = store;
    assert auxCameraControllerProvider != null;
    this.auxCameraControllerProvider = auxCameraControllerProvider;
  }

  @Override
  public DualCameraController get() {
    return provide();
  }

  /**
   * The aux provider is called on every provide, so each call works with the controller that the
   * provider yields.
   */
  public DualCameraController provide() {
    return Preconditions.checkNotNull(
        store.asController(auxCameraControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DualCameraController> create(
      DualCameraStore.StoreAccessors store,
      Provider<DualAuxCameraController> auxCameraControllerProvider) {
    return new DualCameraOperationsModule_Factory(store, auxCameraControllerProvider);
  }
}
