/*
 * Dagger factory that builds a ZoomStore from the settings and camera store providers plus a lazy
 * photo store. It then runs the members injector on the new store, so the dispatcher is set before
 * the store is returned. The photo store provider is wrapped with DoubleCheck.lazy, so it is
 * resolved only on the first get and that result is reused.
 */
package com.bq.camera3.camera.preview.zoom;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;

public final class ZoomStore_Factory implements Factory<ZoomStore> {
  private final MembersInjector<ZoomStore> membersInjector;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  public ZoomStore_Factory(
      MembersInjector<ZoomStore> membersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    // These null checks only run when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override
  public ZoomStore get() {
    // Every get builds a new ZoomStore; injectMembers returns that same instance after injecting
    // it.
    return MembersInjectors.injectMembers(
        membersInjector,
        new ZoomStore(
            settingsStoreProvider.get(),
            cameraStoreProvider.get(),
            DoubleCheck.lazy(photoStoreProvider)));
  }

  public static Factory<ZoomStore> create(
      MembersInjector<ZoomStore> membersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    return new ZoomStore_Factory(
        membersInjector, settingsStoreProvider, cameraStoreProvider, photoStoreProvider);
  }
}
