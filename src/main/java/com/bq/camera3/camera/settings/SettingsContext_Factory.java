/*
 * Dagger factory that builds a new SettingsContext on each get() call. It pulls the stores map,
 * the support lens map and the dispatcher from their providers at that moment.
 */
package com.bq.camera3.camera.settings;

import dagger.internal.Factory;

import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store;

import java.util.Map;

import javax.inject.Provider;

public final class SettingsContext_Factory implements Factory<SettingsContext> {
  private final Provider<Map<Class<?>, Store<?>>> storesProvider;

  private final Provider<Map<Class<?>, SupportLens<?>>> supportLensMapProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  public SettingsContext_Factory(
      Provider<Map<Class<?>, Store<?>>> storesProvider,
      Provider<Map<Class<?>, SupportLens<?>>> supportLensMapProvider,
      Provider<Dispatcher> dispatcherProvider) {  
    this.storesProvider = storesProvider;
    this.supportLensMapProvider = supportLensMapProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public SettingsContext get() {  
    // Providers are read here rather than in the constructor, so each call builds a fresh context
    // from what the providers return now.
    return new SettingsContext(storesProvider.get(), supportLensMapProvider.get(), dispatcherProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor but returns the factory typed as its
   * interface.
   */
  public static Factory<SettingsContext> create(Provider<Map<Class<?>, Store<?>>> storesProvider, Provider<Map<Class<?>, SupportLens<?>>> supportLensMapProvider, Provider<Dispatcher> dispatcherProvider) {  
    return new SettingsContext_Factory(storesProvider, supportLensMapProvider, dispatcherProvider);
  }
}
