/*
 * Supplies PanoramaHardwareKeysHandler instances. The constructor keeps five providers, and get()
 * pulls one value from each and builds a new handler, so every call returns a distinct object.
 * create is a static shortcut for the constructor.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PanoramaHardwareKeysHandlerFactory implements Factory<PanoramaHardwareKeysHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public PanoramaHardwareKeysHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // These null checks only run when Java assertions are enabled; when they are disabled, a null
    // provider is accepted and the failure shows up as a NullPointerException in get().
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public PanoramaHardwareKeysHandler get() {
    // Arguments follow the handler constructor's order: dispatcher, session store, panorama store,
    // settings store, root view plugin. All five types differ, so a swapped argument would fail to
    // compile.
    return new PanoramaHardwareKeysHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        panoramaStoreProvider.get(),
        settingsStoreProvider.get(),
        rootViewControllerPluginProvider.get());
  }

  public static Factory<PanoramaHardwareKeysHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Providers are stored as given, and nothing is fetched until get() is called.
    return new PanoramaHardwareKeysHandlerFactory(
        dispatcherProvider,
        sessionStoreProvider,
        panoramaStoreProvider,
        settingsStoreProvider,
        rootViewControllerPluginProvider);
  }
}
