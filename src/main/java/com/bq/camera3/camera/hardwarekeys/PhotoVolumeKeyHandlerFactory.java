/*
 * Builds PhotoVolumeKeyHandler instances for Dagger's Factory interface. It holds one javax.inject
 * Provider for each of the handler's seven constructor dependencies. Providers are stored
 * unresolved and are only queried inside get, so each handler receives whatever the providers
 * return at the moment it is built. The public constructor and the static create method both
 * produce a factory over the same providers.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Keeps no state besides the seven providers, so one factory can serve any number of get calls.
 */
public final class PhotoVolumeKeyHandlerFactory implements Factory<PhotoVolumeKeyHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<BokehDualCameraStore> bokehDualCameraStoreProvider;

  private final Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public PhotoVolumeKeyHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Each assert checks its provider only when the JVM runs with assertions enabled. Otherwise a
    // null provider is stored silently and only fails, with a NullPointerException, once get calls
    // it.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert bokehDualCameraStoreProvider != null;
    this.bokehDualCameraStoreProvider = bokehDualCameraStoreProvider;
    assert bokehSingleCameraStoreProvider != null;
    this.bokehSingleCameraStoreProvider = bokehSingleCameraStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  /**
   * Every call builds a new handler. It calls each provider's get in constructor order:
   * dispatcher, session store, photo store, settings store, dual-camera bokeh store, single-camera
   * bokeh store, root view controller plugin. Whether those calls hand back shared objects is up
   * to the providers.
   */
  @Override
  public PhotoVolumeKeyHandler get() {
    return new PhotoVolumeKeyHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        photoStoreProvider.get(),
        settingsStoreProvider.get(),
        bokehDualCameraStoreProvider.get(),
        bokehSingleCameraStoreProvider.get(),
        rootViewControllerPluginProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, typed as the Factory interface.
   */
  public static Factory<PhotoVolumeKeyHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new PhotoVolumeKeyHandlerFactory(
        dispatcherProvider,
        sessionStoreProvider,
        photoStoreProvider,
        settingsStoreProvider,
        bokehDualCameraStoreProvider,
        bokehSingleCameraStoreProvider,
        rootViewControllerPluginProvider);
  }
}
