/*
 * Injects PhotoStore, SettingsStore and CameraStore into a LuckyShotTuningFragment as a Dagger
 * MembersInjector. The constructor and create take the settings provider second and the camera
 * provider third, unlike the TuningFragment injector, so callers must pass them in that order.
 * Each injection pulls one value from every provider.
 */
package com.bq.camera3.camera.tuning;

import dagger.MembersInjector;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class PhotoSettingsCameraMembersInjector
      implements MembersInjector<LuckyShotTuningFragment> {

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  public PhotoSettingsCameraMembersInjector(Provider<PhotoStore> photoStoreProvider,
        Provider<SettingsStore> settingsStoreProvider,
        Provider<CameraStore> cameraStoreProvider) {
    // These asserts apply only when assertions are enabled.
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  public static MembersInjector<LuckyShotTuningFragment> create(
        Provider<PhotoStore> photoStoreProvider,
        Provider<SettingsStore> settingsStoreProvider,
        Provider<CameraStore> cameraStoreProvider) {
    return new PhotoSettingsCameraMembersInjector(photoStoreProvider, settingsStoreProvider,
          cameraStoreProvider);
  }

  @Override
  public void injectMembers(LuckyShotTuningFragment instance) {
    // A null fragment throws before any store is fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in constructor-argument order; if a provider throws, the fields after it
    // stay as they were.
    instance.photoStore = photoStoreProvider.get();
    instance.settingsStore = settingsStoreProvider.get();
    instance.cameraStore = cameraStoreProvider.get();
  }
}
