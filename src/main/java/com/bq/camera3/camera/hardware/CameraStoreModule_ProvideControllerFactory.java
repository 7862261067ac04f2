/*
 * Dagger provider for CameraController: each get builds a CameraControllerImpl from its provider
 * and passes it through the module's provideController, which returns it unchanged. A null result
 * would be turned into a NullPointerException with the message shown, through
 * Preconditions.checkNotNull.
 */
package com.bq.camera3.camera.hardware;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CameraStoreModule_ProvideControllerFactory
    implements Factory<CameraController> {
  /**
   * Held because provideController is an instance method.
   */
  private final CameraStore.CameraStoreModule module;

  private final Provider<CameraControllerImpl> controllerProvider;

  public CameraStoreModule_ProvideControllerFactory(
      CameraStore.CameraStoreModule module, Provider<CameraControllerImpl> controllerProvider) {
    assert module != null;
    this.module = module;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public CameraController get() {
    return Preconditions.checkNotNull(
        module.provideController(controllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CameraController> create(
      CameraStore.CameraStoreModule module, Provider<CameraControllerImpl> controllerProvider) {
    return new CameraStoreModule_ProvideControllerFactory(module, controllerProvider);
  }
}
