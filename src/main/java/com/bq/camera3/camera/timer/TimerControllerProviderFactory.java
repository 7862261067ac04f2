/*
 * Supplies the TimerController binding. get() builds a TimerControllerImpl from the provider and
 * passes it through TimerStoreModule.bindController, which returns it unchanged as the interface.
 * It throws a NullPointerException with the quoted message if that yields null.
 */
package com.bq.camera3.camera.timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimerControllerProviderFactory implements Factory<TimerController> {
  private final TimerStore.TimerStoreModule timerStoreModule;
  private final Provider<TimerControllerImpl> controllerImplProvider;

  public TimerControllerProviderFactory(
      TimerStore.TimerStoreModule timerStoreModule,
      Provider<TimerControllerImpl> controllerImplProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null argument surfaces
    // later, on the first get().
    assert timerStoreModule != null;
    this.timerStoreModule = timerStoreModule;
    assert controllerImplProvider != null;
    this.controllerImplProvider = controllerImplProvider;
  }

  @Override
  public TimerController get() {
    return Preconditions.checkNotNull(
        timerStoreModule.bindController(controllerImplProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimerController> create(
      TimerStore.TimerStoreModule timerStoreModule,
      Provider<TimerControllerImpl> controllerImplProvider) {
    return new TimerControllerProviderFactory(timerStoreModule, controllerImplProvider);
  }
}
