/*
 * Creates SlowMotionOutput instances for injection: each get() builds a new one, pulling the
 * dispatcher and the five stores from their providers at that moment, so every call yields a
 * separate object with its own recorder session state.
 */
package com.bq.camera3.camera.hardware.session.output.video.slowmotion;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SlowMotionOutputFactory implements Factory<SlowMotionOutput> {
  /**
   * These are providers rather than instances, so the stores are resolved on each get() call and
   * not when the factory is made.
   */
  private final Provider<Dispatcher> dispatcherProvider;
  private final Provider<CameraStore> cameraStoreProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<RotationStore> rotationStoreProvider;
  private final Provider<StorageStore> storageStoreProvider;
  private final Provider<LocationStore> locationStoreProvider;

  public SlowMotionOutputFactory(Provider<Dispatcher> dispatcherProvider, Provider<CameraStore> cameraStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<RotationStore> rotationStoreProvider, Provider<StorageStore> storageStoreProvider, Provider<LocationStore> locationStoreProvider) {
    // The asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails at the first get().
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
  }

  @Override
  public SlowMotionOutput get() {
    // Arguments follow SlowMotionOutput's constructor order: dispatcher, camera, settings,
    // rotation, storage, location.
    return new SlowMotionOutput(dispatcherProvider.get(), cameraStoreProvider.get(), settingsStoreProvider.get(), rotationStoreProvider.get(), storageStoreProvider.get(), locationStoreProvider.get());
  }

  /**
   * Static entry point that only stores the six providers; nothing is resolved until get().
   */
  public static Factory<SlowMotionOutput> create(Provider<Dispatcher> dispatcherProvider, Provider<CameraStore> cameraStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<RotationStore> rotationStoreProvider, Provider<StorageStore> storageStoreProvider, Provider<LocationStore> locationStoreProvider) {
    return new SlowMotionOutputFactory(dispatcherProvider, cameraStoreProvider, settingsStoreProvider, rotationStoreProvider, storageStoreProvider, locationStoreProvider);
  }
}
