/*
 * Injects PhotoStore, CameraStore and SettingsStore into a TuningFragment as a Dagger
 * MembersInjector. The three Providers are kept from construction. Each injectMembers call fetches
 * one value from every provider and assigns it directly to the fragment's fields.
 */
package com.bq.camera3.camera.tuning;

import dagger.MembersInjector;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class PhotoCameraSettingsMembersInjector
      implements MembersInjector<TuningFragment> {

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public PhotoCameraSettingsMembersInjector(Provider<PhotoStore> photoStoreProvider,
        Provider<CameraStore> cameraStoreProvider,
        Provider<SettingsStore> settingsStoreProvider) {
    // These asserts fire only with assertions enabled; otherwise a null provider is noticed only
    // when injectMembers calls it.
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static MembersInjector<TuningFragment> create(Provider<PhotoStore> photoStoreProvider,
        Provider<CameraStore> cameraStoreProvider,
        Provider<SettingsStore> settingsStoreProvider) {
    return new PhotoCameraSettingsMembersInjector(photoStoreProvider, cameraStoreProvider,
          settingsStoreProvider);
  }

  @Override
  public void injectMembers(TuningFragment instance) {
    // Null is rejected up front, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() runs per injection, so whether stores are shared across fragments is decided
    // by each provider's scope.
    instance.photoStore = photoStoreProvider.get();
    instance.cameraStore = cameraStoreProvider.get();
    instance.settingsStore = settingsStoreProvider.get();
  }
}
