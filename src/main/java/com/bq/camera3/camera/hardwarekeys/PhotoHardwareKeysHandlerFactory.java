/*
 * Supplies PhotoHardwareKeysHandler instances. The constructor keeps six providers, one for each
 * handler dependency. Each get() pulls a current value from every provider and builds a new
 * handler from them, so no instance is cached between calls. create is a static shortcut that
 * forwards to the constructor.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PhotoHardwareKeysHandlerFactory implements Factory<PhotoHardwareKeysHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public PhotoHardwareKeysHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // These asserts only run when Java assertions are enabled; when they are disabled, a null
    // provider is accepted here and fails with a NullPointerException once get() calls it.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public PhotoHardwareKeysHandler get() {
    // The order matches the handler constructor: dispatcher, session store, photo store, settings
    // store, timer store, root view plugin. Each handler built here starts with burstStarted false
    // and no shutter button fetched.
    return new PhotoHardwareKeysHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        photoStoreProvider.get(),
        settingsStoreProvider.get(),
        timerStoreProvider.get(),
        rootViewControllerPluginProvider.get());
  }

  public static Factory<PhotoHardwareKeysHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Providers are stored as given, and nothing is resolved until get() is called.
    return new PhotoHardwareKeysHandlerFactory(
        dispatcherProvider,
        sessionStoreProvider,
        photoStoreProvider,
        settingsStoreProvider,
        timerStoreProvider,
        rootViewControllerPluginProvider);
  }
}
