/*
 * Dagger factory that builds VideoStore in two steps. First it calls the constructor with values
 * from eight providers: the camera, session, settings, rotation, storage, battery and media merger
 * stores plus the video controller. Then it passes the new instance through
 * videoStoreMembersInjector, which fills fields that are not constructor parameters. So a store
 * from get() has its constructor dependencies and its injected members set before it is returned.
 * A new VideoStore is built on every call, and the static create method wraps all nine arguments
 * into a factory.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoStoreFactory implements Factory<VideoStore> {
  private final MembersInjector<VideoStore> videoStoreMembersInjector;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<BatteryStore> batteryStoreProvider;

  private final Provider<MediaMergerStore> mediaMergerStoreProvider;

  private final Provider<VideoController> videoControllerProvider;

  public VideoStoreFactory(MembersInjector<VideoStore> videoStoreMembersInjector,
      Provider<CameraStore> cameraStoreProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RotationStore> rotationStoreProvider, Provider<StorageStore> storageStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<MediaMergerStore> mediaMergerStoreProvider,
      Provider<VideoController> videoControllerProvider) {
    // Null checks run only when Java assertions are enabled.
    assert videoStoreMembersInjector != null;
    this.videoStoreMembersInjector = videoStoreMembersInjector;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert batteryStoreProvider != null;
    this.batteryStoreProvider = batteryStoreProvider;
    assert mediaMergerStoreProvider != null;
    this.mediaMergerStoreProvider = mediaMergerStoreProvider;
    assert videoControllerProvider != null;
    this.videoControllerProvider = videoControllerProvider;
  }

  @Override
  public VideoStore get() {
    // Delegates to createVideoStore, so every instance goes through member injection.
    return createVideoStore();
  }

  public VideoStore createVideoStore() {
    // MembersInjectors.injectMembers runs the injector on the instance and returns the same
    // instance.
    return MembersInjectors.injectMembers(videoStoreMembersInjector, new VideoStore(cameraStoreProvider.get(),
        sessionStoreProvider.get(), settingsStoreProvider.get(), rotationStoreProvider.get(),
        storageStoreProvider.get(), batteryStoreProvider.get(), mediaMergerStoreProvider.get(),
        videoControllerProvider.get()));
  }

  public static Factory<VideoStore> create(
      MembersInjector<VideoStore> videoStoreMembersInjector,
      Provider<CameraStore> cameraStoreProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RotationStore> rotationStoreProvider, Provider<StorageStore> storageStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<MediaMergerStore> mediaMergerStoreProvider,
      Provider<VideoController> videoControllerProvider) {
    // Returns the factory through the Factory interface.
    return new VideoStoreFactory(videoStoreMembersInjector, cameraStoreProvider,
        sessionStoreProvider, settingsStoreProvider, rotationStoreProvider, storageStoreProvider,
        batteryStoreProvider, mediaMergerStoreProvider, videoControllerProvider);
  }
}
