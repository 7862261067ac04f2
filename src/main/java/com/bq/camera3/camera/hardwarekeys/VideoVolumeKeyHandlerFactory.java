/*
 * Supplies VideoVolumeKeyHandler instances through Dagger's Factory interface from four providers.
 * Unlike the other video handler factories, it needs no root view controller plugin, because that
 * handler never consults the shutter button.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VideoVolumeKeyHandlerFactory implements Factory<VideoVolumeKeyHandler> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public VideoVolumeKeyHandlerFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // Assertions guard the providers only when enabled; a null provider otherwise shows up as a
    // NullPointerException inside get.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * A new handler per call, with providers resolved in order: dispatcher, session store, video
   * store, settings store.
   */
  @Override
  public VideoVolumeKeyHandler get() {
    return new VideoVolumeKeyHandler(
        dispatcherProvider.get(),
        sessionStoreProvider.get(),
        videoStoreProvider.get(),
        settingsStoreProvider.get());
  }

  /**
   * Static equivalent of the constructor, returned as the Factory interface type.
   */
  public static Factory<VideoVolumeKeyHandler> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new VideoVolumeKeyHandlerFactory(
        dispatcherProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider);
  }
}
