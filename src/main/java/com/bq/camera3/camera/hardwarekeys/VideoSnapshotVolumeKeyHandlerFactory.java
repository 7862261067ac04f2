/*
 * Supplies VideoSnapshotVolumeKeyHandler instances through Dagger's Factory interface, holding one
 * Provider for each of the handler's five constructor dependencies. The providers stay unresolved
 * until get runs, so each handler gets whatever they return at that moment. The factory keeps no
 * other state.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VideoSnapshotVolumeKeyHandlerFactory
    implements Factory<VideoSnapshotVolumeKeyHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  /**
   * The asserts run only when assertions are enabled. Otherwise a null provider is kept and fails
   * with a NullPointerException when get calls it.
   */
  public VideoSnapshotVolumeKeyHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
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

  /**
   * Builds a new handler on every call, resolving providers in constructor order: dispatcher,
   * session store, video store, settings store, root view controller plugin.
   */
  @Override
  public VideoSnapshotVolumeKeyHandler get() {
    return new VideoSnapshotVolumeKeyHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        videoStoreProvider.get(),
        settingsStoreProvider.get(),
        rootViewControllerPluginProvider.get());
  }

  /**
   * Static equivalent of the constructor, returned as the Factory interface type so callers depend
   * only on get.
   */
  public static Factory<VideoSnapshotVolumeKeyHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new VideoSnapshotVolumeKeyHandlerFactory(
        dispatcherProvider,
        sessionStoreProvider,
        videoStoreProvider,
        settingsStoreProvider,
        rootViewControllerPluginProvider);
  }
}
