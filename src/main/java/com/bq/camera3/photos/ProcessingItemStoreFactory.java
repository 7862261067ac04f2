package com.bq.camera3.photos;

import android.app.Application;

import javax.a.a_2;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.util.SchedulerProvider;

/**
 * Builds a new ProcessingItemStore on every get(), pulling each dependency from its provider at
 * that moment.
 */
public final class ProcessingItemStoreFactory implements a.a.d_2 {
  private final a_2<Application> applicationProvider;

  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<RotationStore> rotationStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<StorageStore> storageStoreProvider;

  private final a_2<SdStorageController> storageLocatorProvider;

  private final a_2<SchedulerProvider> processingQueueProvider;

  public ProcessingItemStoreFactory(
      a_2<Application> applicationProvider,
      a_2<CameraStore> cameraStoreProvider,
      a_2<RotationStore> rotationStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<StorageStore> storageStoreProvider,
      a_2<SdStorageController> storageLocatorProvider,
      a_2<SchedulerProvider> processingQueueProvider) {
    // These checks run only with assertions enabled. Otherwise a null provider fails at the first
    // get().
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert storageLocatorProvider != null;
    this.storageLocatorProvider = storageLocatorProvider;
    assert processingQueueProvider != null;
    this.processingQueueProvider = processingQueueProvider;
  }

  @Override
  public Object get() {
    return provideInstance();
  }

  public ProcessingItemStore provideInstance() {
    // Unlike the other dependencies, StorageStore is handed on as a provider rather than an
    // instance. ProcessingItemStore resolves it only when it needs the SD card state.
    return new ProcessingItemStore(
      applicationProvider.get(),
      cameraStoreProvider.get(),
      rotationStoreProvider.get(),
      settingsStoreProvider.get(),
      a.a.c_2.b(storageStoreProvider),
      storageLocatorProvider.get(),
      processingQueueProvider.get());
  }

  /**
   * Returns a factory, not a store; every get() on it yields a separate ProcessingItemStore.
   */
  public static a.a.d_2<ProcessingItemStore> newInstance(
      a_2<Application> applicationProvider,
      a_2<CameraStore> cameraStoreProvider,
      a_2<RotationStore> rotationStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<StorageStore> storageStoreProvider,
      a_2<SdStorageController> storageLocatorProvider,
      a_2<SchedulerProvider> processingQueueProvider) {
    return new ProcessingItemStoreFactory(
        applicationProvider,
        cameraStoreProvider,
        rotationStoreProvider,
        settingsStoreProvider,
        storageStoreProvider,
        storageLocatorProvider,
        processingQueueProvider);
  }
}
