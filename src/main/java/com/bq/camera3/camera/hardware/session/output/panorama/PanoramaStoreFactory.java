/*
 * Dependency-injection factory for PanoramaStore. Each get call resolves seven dependencies,
 * builds a new store with them, and then runs the members injector on it to set the dispatcher.
 * The store is constructed first and injected second, so the dispatcher is not yet available
 * inside the PanoramaStore constructor.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.HandlerProvider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PanoramaStoreFactory implements Factory<PanoramaStore> {
  /**
   * Sets the fields that are injected after construction, which here means the dispatcher.
   */
  private final MembersInjector<PanoramaStore> panoramaStoreMembersInjector;

  private final Provider<App> appProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  /**
   * Despite its name, this supplies the HandlerProvider passed as the store's last constructor
   * argument.
   */
  private final Provider<HandlerProvider> featureProvider;

  public PanoramaStoreFactory(
      MembersInjector<PanoramaStore> panoramaStoreMembersInjector,
      Provider<App> appProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<HandlerProvider> featureProvider) {
    // These checks only run when assertions are enabled.
    assert panoramaStoreMembersInjector != null;
    this.panoramaStoreMembersInjector = panoramaStoreMembersInjector;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert featureProvider != null;
    this.featureProvider = featureProvider;
  }

  @Override
  public PanoramaStore get() {
    // injectMembers runs the injector on the new store and returns that same instance, so every
    // call yields a new, fully injected store.
    return MembersInjectors.injectMembers(
        panoramaStoreMembersInjector,
        new PanoramaStore(
            appProvider.get(),
            cameraStoreProvider.get(),
            rotationStoreProvider.get(),
            settingsStoreProvider.get(),
            locationStoreProvider.get(),
            sessionStoreProvider.get(),
            featureProvider.get()));
  }

  /**
   * Static entry point that does the same as the constructor and returns the result typed as the
   * Factory interface.
   */
  public static Factory<PanoramaStore> create(
      MembersInjector<PanoramaStore> panoramaStoreMembersInjector,
      Provider<App> appProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<HandlerProvider> featureProvider) {
    return new PanoramaStoreFactory(
        panoramaStoreMembersInjector,
        appProvider,
        cameraStoreProvider,
        rotationStoreProvider,
        settingsStoreProvider,
        locationStoreProvider,
        sessionStoreProvider,
        featureProvider);
  }
}
