/*
 * Supplies the AuxCameraController binding by asking the StoreAccessor module to expose, as that
 * interface, the AuxCameraControllerImpl obtained from the provider.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuxCameraStatusFactory
    implements Factory<AuxCameraController> {
  private final AuxCameraStore.StoreAccessor module;

  private final Provider<AuxCameraControllerImpl> sessionStatusProvider;

  public AuxCameraStatusFactory(AuxCameraStore.StoreAccessor module,
      Provider<AuxCameraControllerImpl> sessionStatusProvider) {
    assert module != null;
    this.module = module;
    assert sessionStatusProvider != null;
    this.sessionStatusProvider = sessionStatusProvider;
  }

  @Override
  public AuxCameraController get() {
    // checkNotNull turns a null result from asController into a NullPointerException carrying the
    // given message, so callers never receive null.
    return Preconditions.checkNotNull(module.asController(sessionStatusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuxCameraController> create(AuxCameraStore.StoreAccessor module, Provider<AuxCameraControllerImpl> sessionStatusProvider) {
    return new AuxCameraStatusFactory(module, sessionStatusProvider);
  }
}
