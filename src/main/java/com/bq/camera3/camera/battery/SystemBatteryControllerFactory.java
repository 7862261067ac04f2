/*
 * Dagger factory that creates a SystemBatteryController on each get from a dispatcher and a
 * context taken from their providers; the controller registers its battery receiver with that
 * context and sends status actions through that dispatcher.
 */
package com.bq.camera3.camera.battery;

import android.content.Context;

import dagger.internal.Factory;

import com.bq.camera3.flux.Dispatcher;

import javax.inject.Provider;

public final class SystemBatteryControllerFactory
    implements Factory<SystemBatteryController> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<Context> contextProvider;

  public SystemBatteryControllerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<Context> contextProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SystemBatteryController get() {
    // Each call builds a new controller with its own receiver, so onPause unregisters only the
    // receiver that the same instance registered in onResume.
    return new SystemBatteryController(dispatcherProvider.get(), contextProvider.get());
  }

  public static Factory<SystemBatteryController> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<Context> contextProvider) {
    return new SystemBatteryControllerFactory(dispatcherProvider, contextProvider);
  }
}
