/*
 * Creates ProcessingItemStore instances for dependency injection from seven providers. The
 * constructor stores the providers, and get and provideInstance build a new store on every call by
 * resolving six of them at once. The storage store provider is passed wrapped in DoubleCheck.lazy,
 * so it is resolved only when the store first needs it. newInstance is a static shortcut that
 * returns a new factory over the same providers.
 */
package com.bq.camera3.photos;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.util.SchedulerProvider;

public final class ProcessingItemStoreFactory implements Factory {
  private final Provider<Application> applicationProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<SdStorageController> storageLocatorProvider;

  private final Provider<SchedulerProvider> processingQueueProvider;

  public ProcessingItemStoreFactory(
      Provider<Application> applicationProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<SdStorageController> storageLocatorProvider,
      Provider<SchedulerProvider> processingQueueProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // stored and fails later in provideInstance.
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
    // Delegates to provideInstance, so each get returns a fresh store rather than a cached one.
    return provideInstance();
  }

  public ProcessingItemStore provideInstance() {
    // Each call resolves the providers again, and each created store gets its own DoubleCheck.lazy
    // wrapper for the StorageStore.
    return new ProcessingItemStore(
      applicationProvider.get(),
      cameraStoreProvider.get(),
      rotationStoreProvider.get(),
      settingsStoreProvider.get(),
      DoubleCheck.lazy(storageStoreProvider),
      storageLocatorProvider.get(),
      processingQueueProvider.get());
  }

  public static Factory<ProcessingItemStore> newInstance(
      Provider<Application> applicationProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<SdStorageController> storageLocatorProvider,
      Provider<SchedulerProvider> processingQueueProvider) {
    // Builds a factory directly from the given providers; nothing is resolved until get or
    // provideInstance is called.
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
