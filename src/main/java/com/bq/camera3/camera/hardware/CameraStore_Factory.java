/*
 * Dagger factory for CameraStore: get constructs the store with the controller and a lazily
 * resolved settings store, then runs the members injector before returning it. The order matters
 * because init subscribes every handler through the dispatcher field that CameraStore inherits and
 * that only the injector sets here. The settings store provider is called once, on first use, and
 * that instance is then reused.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CameraStore_Factory implements Factory<CameraStore> {
  private final MembersInjector<CameraStore> membersInjector;

  private final Provider<CameraController> cameraControllerProvider;

  private final Provider<SettingsStore> lazySettingsStoreProvider;

  public CameraStore_Factory(
      MembersInjector<CameraStore> membersInjector,
      Provider<CameraController> cameraControllerProvider,
      Provider<SettingsStore> lazySettingsStoreProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert cameraControllerProvider != null;
    this.cameraControllerProvider = cameraControllerProvider;
    assert lazySettingsStoreProvider != null;
    this.lazySettingsStoreProvider = lazySettingsStoreProvider;
  }

  @Override
  public CameraStore get() {
    // The same instance that was injected is returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new CameraStore(cameraControllerProvider.get(), DoubleCheck.lazy(lazySettingsStoreProvider)));
  }

  public static Factory<CameraStore> create(
      MembersInjector<CameraStore> membersInjector,
      Provider<CameraController> cameraControllerProvider,
      Provider<SettingsStore> lazySettingsStoreProvider) {
    return new CameraStore_Factory(
        membersInjector, cameraControllerProvider, lazySettingsStoreProvider);
  }
}
