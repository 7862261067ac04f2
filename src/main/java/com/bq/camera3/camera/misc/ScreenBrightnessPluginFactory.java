/*
 * Builds ScreenBrightnessPlugin instances for Dagger. Each call takes a SettingsStore, PhotoStore,
 * TimerStore, VideoStore and PanoramaStore from the providers and passes them to the constructor
 * in that order. It then runs the members injector on the result. No state is kept beyond the
 * providers, so every call constructs a new plugin.
 */
package com.bq.camera3.camera.misc;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;

import javax.inject.Provider;

public final class ScreenBrightnessPluginFactory implements Factory<ScreenBrightnessPlugin> {
  /**
   * Runs on each new plugin after construction, before newPlugin returns it.
   */
  private final MembersInjector<ScreenBrightnessPlugin> membersInjector;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<PhotoStore> photoStoreProvider;
  private final Provider<TimerStore> timerStoreProvider;
  private final Provider<VideoStore> videoStoreProvider;
  private final Provider<PanoramaStore> panoramaStoreProvider;

  /**
   * The asserts are active only with assertions enabled; otherwise a null provider fails with a
   * NullPointerException in newPlugin.
   */
  public ScreenBrightnessPluginFactory(
      MembersInjector<ScreenBrightnessPlugin> membersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider) {  assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
  }

  @Override
  public ScreenBrightnessPlugin get() {  return newPlugin();  }

  public ScreenBrightnessPlugin newPlugin() {
    // The argument order here must match the constructor's parameter order, since the types differ
    // and a mismatch will not compile.
    return MembersInjectors.injectMembers(membersInjector, new ScreenBrightnessPlugin(
        settingsStoreProvider.get(), 
        photoStoreProvider.get(), 
        timerStoreProvider.get(), 
        videoStoreProvider.get(), 
        panoramaStoreProvider.get()));
  }

  /**
   * Static entry point equivalent to calling the constructor directly.
   */
  public static Factory<ScreenBrightnessPlugin> create(MembersInjector<ScreenBrightnessPlugin> membersInjector, Provider<SettingsStore> settingsStoreProvider, Provider<PhotoStore> photoStoreProvider, Provider<TimerStore> timerStoreProvider, Provider<VideoStore> videoStoreProvider, Provider<PanoramaStore> panoramaStoreProvider) {  return new ScreenBrightnessPluginFactory(membersInjector, settingsStoreProvider, photoStoreProvider, timerStoreProvider, videoStoreProvider, panoramaStoreProvider);  }
}
