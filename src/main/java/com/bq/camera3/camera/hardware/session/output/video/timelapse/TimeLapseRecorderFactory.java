/*
 * Builds TimeLapseRecorder instances from seven providers, one for each constructor argument,
 * following the dagger Factory contract. Each get call asks every provider for its current
 * instance and constructs a new recorder, so the factory itself holds no recorder. The static
 * create method is the entry point for wiring code and only wraps the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.video.timelapse;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;

/**
 * Holds providers rather than instances, so the objects are resolved only when a recorder is
 * built.
 */
public final class TimeLapseRecorderFactory implements Factory<TimeLapseRecorder> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  public TimeLapseRecorderFactory(Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<ZoomStore> zoomStoreProvider) {
    // These assert checks run only when assertions are enabled. Otherwise a null provider is
    // stored and fails on the first get.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
  }

  /**
   * Each call returns a new recorder; nothing is cached.
   */
  @Override
  public TimeLapseRecorder get() {
    return newRecorder();
  }

  /**
   * Arguments are fetched in constructor order: dispatcher, camera, settings, rotation, location,
   * storage, zoom.
   */
  public TimeLapseRecorder newRecorder() {
    return new TimeLapseRecorder(dispatcherProvider.get(), cameraStoreProvider.get(),
        settingsStoreProvider.get(), rotationStoreProvider.get(), locationStoreProvider.get(), storageStoreProvider.get(), zoomStoreProvider.get());
  }

  /**
   * Returns the new factory typed as the Factory interface.
   */
  public static Factory<TimeLapseRecorder> create(Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<ZoomStore> zoomStoreProvider) {
    return new TimeLapseRecorderFactory(dispatcherProvider, cameraStoreProvider,
        settingsStoreProvider, rotationStoreProvider, locationStoreProvider, storageStoreProvider, zoomStoreProvider);
  }
}
