/*
 * Supplies VideoHardwareKeysHandler instances. Five providers are kept at construction, and each
 * get() fetches one value from every provider and builds a new handler with them. create is a
 * static shortcut that forwards to the constructor.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VideoHardwareKeysHandlerFactory implements Factory<VideoHardwareKeysHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public VideoHardwareKeysHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // These asserts only run when Java assertions are enabled; otherwise null providers are
    // accepted here and fail with a NullPointerException once get() calls them.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public VideoHardwareKeysHandler get() {
    // No instance is cached, so each call yields a separate handler with its own lazily fetched
    // shutter button. Arguments follow the constructor's order of dispatcher, session store, video
    // store, settings store and root view plugin.
    return new VideoHardwareKeysHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        videoStoreProvider.get(),
        settingsStoreProvider.get(),
        rootViewControllerPluginProvider.get());
  }

  public static Factory<VideoHardwareKeysHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Providers are stored as passed, and nothing is resolved until get() is called.
    return new VideoHardwareKeysHandlerFactory(
        dispatcherProvider,
        sessionStoreProvider,
        videoStoreProvider,
        settingsStoreProvider,
        rootViewControllerPluginProvider);
  }
}
