/*
 * Dagger factory that builds a MediaRecorderOutput from eight providers, one for each store or
 * dispatcher the output needs. The constructor only keeps the providers. Each get() or
 * newInstance() call pulls a value from every provider and creates a new MediaRecorderOutput, so
 * it keeps no single instance. The static create method wraps the same providers in a factory, for
 * use where Dagger wires the graph.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class MediaRecorderOutputFactory implements Factory<MediaRecorderOutput> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<BatteryStore> batteryStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  public MediaRecorderOutputFactory(Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<RotationStore> rotationStoreProvider,
      Provider<StorageStore> storageStoreProvider, Provider<LocationStore> locationStoreProvider,
      Provider<BatteryStore> batteryStoreProvider, Provider<ZoomStore> zoomStoreProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside newInstance.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert batteryStoreProvider != null;
    this.batteryStoreProvider = batteryStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
  }

  @Override
  public MediaRecorderOutput get() {
    // Delegates so that get() and newInstance() always build the object the same way.
    return newInstance();
  }

  public MediaRecorderOutput newInstance() {
    // Providers are resolved on every call, so how long each store lives depends on how its own
    // provider is scoped.
    return new MediaRecorderOutput(dispatcherProvider.get(), cameraStoreProvider.get(),
        settingsStoreProvider.get(), rotationStoreProvider.get(), storageStoreProvider.get(),
        locationStoreProvider.get(), batteryStoreProvider.get(), zoomStoreProvider.get());
  }

  public static Factory<MediaRecorderOutput> create(Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<RotationStore> rotationStoreProvider,
      Provider<StorageStore> storageStoreProvider, Provider<LocationStore> locationStoreProvider,
      Provider<BatteryStore> batteryStoreProvider, Provider<ZoomStore> zoomStoreProvider) {
    // Returns the factory typed as Factory so callers depend only on that interface.
    return new MediaRecorderOutputFactory(dispatcherProvider, cameraStoreProvider,
        settingsStoreProvider, rotationStoreProvider, storageStoreProvider, locationStoreProvider,
        batteryStoreProvider, zoomStoreProvider);
  }
}
