/*
 * Injects four stores into a WdrTuningFragment as a Dagger MembersInjector: PhotoStore,
 * CameraStore, SessionStore and SettingsStore. Each store comes from its own Provider, held since
 * construction, and each injectMembers call copies one value from every provider into the
 * fragment. The fragment's fields must be reachable from this package, because they are assigned
 * directly.
 */
package com.bq.camera3.camera.tuning;

import dagger.MembersInjector;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class PhotoCameraSessionSettingsMembersInjector
      implements MembersInjector<WdrTuningFragment> {

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public PhotoCameraSessionSettingsMembersInjector(Provider<PhotoStore> photoStoreProvider,
        Provider<CameraStore> cameraStoreProvider,
        Provider<SessionStore> sessionStoreProvider,
        Provider<SettingsStore> settingsStoreProvider) {
    // Each assert checks a provider only when assertions are enabled; without them a null provider
    // surfaces as a NullPointerException inside injectMembers.
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor.
   */
  public static MembersInjector<WdrTuningFragment> create(Provider<PhotoStore> photoStoreProvider,
        Provider<CameraStore> cameraStoreProvider,
        Provider<SessionStore> sessionStoreProvider,
        Provider<SettingsStore> settingsStoreProvider) {
    return new PhotoCameraSessionSettingsMembersInjector(photoStoreProvider, cameraStoreProvider,
          sessionStoreProvider, settingsStoreProvider);
  }

  @Override
  public void injectMembers(WdrTuningFragment instance) {
    // A null fragment is rejected before any provider is called, so no store is fetched for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are queried in this fixed order on every call; if one throws, the fields after it
    // are left as they were.
    instance.photoStore = photoStoreProvider.get();
    instance.cameraStore = cameraStoreProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
    instance.settingsStore = settingsStoreProvider.get();
  }
}
