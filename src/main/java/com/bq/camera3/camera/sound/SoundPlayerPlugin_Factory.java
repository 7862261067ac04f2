/*
 * Dagger factory that builds a SoundPlayerPlugin from the current photo, video and panorama store
 * providers, then runs member injection on it. Each get creates a new plugin.
 */
package com.bq.camera3.camera.sound;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;

import javax.inject.Provider;

public final class SoundPlayerPlugin_Factory implements Factory<SoundPlayerPlugin> {
  /**
   * Applies member injection after construction, since the constructor receives only the three
   * stores.
   */
  private final MembersInjector<SoundPlayerPlugin> membersInjector;
  private final Provider<PhotoStore> photoStoreProvider;
  private final Provider<VideoStore> videoStoreProvider;
  private final Provider<PanoramaStore> panoramaStoreProvider;
  public SoundPlayerPlugin_Factory(MembersInjector<SoundPlayerPlugin> membersInjector, Provider<PhotoStore> photoStoreProvider, Provider<VideoStore> videoStoreProvider, Provider<PanoramaStore> panoramaStoreProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
  }
  @Override
  public SoundPlayerPlugin get() {
    // The constructor runs first with freshly fetched stores, then members are injected into the
    // new object before it is returned.
    return MembersInjectors.injectMembers(membersInjector, new SoundPlayerPlugin(photoStoreProvider.get(), videoStoreProvider.get(), panoramaStoreProvider.get()));
  }
  /**
   * Static creator, equivalent to calling the constructor.
   */
  public static Factory<SoundPlayerPlugin> create(MembersInjector<SoundPlayerPlugin> membersInjector, Provider<PhotoStore> photoStoreProvider, Provider<VideoStore> videoStoreProvider, Provider<PanoramaStore> panoramaStoreProvider) {
    return new SoundPlayerPlugin_Factory(membersInjector, photoStoreProvider, videoStoreProvider, panoramaStoreProvider);
  }
}
