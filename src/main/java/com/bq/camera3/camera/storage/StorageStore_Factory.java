/*
 * Dagger Factory that builds a StorageStore and then injects its members. Application,
 * StorageController and SettingsStore are resolved at once on each get(). PhotoStore is handed
 * over wrapped in DoubleCheck.lazy, so it is resolved on first use and then reused by that store.
 * After construction the members injector sets the dispatcher, so the order is construct first,
 * inject second.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;

import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class StorageStore_Factory implements Factory<StorageStore> {
  /**
   * Runs after construction to set the fields the constructor does not take, such as the
   * Dispatcher.
   */
  private final MembersInjector<StorageStore> membersInjector;

  private final Provider<Application> application;

  private final Provider<StorageController> storageController;

  private final Provider<PhotoStore> photoStore;

  private final Provider<SettingsStore> settingsStore;

  public StorageStore_Factory(MembersInjector<StorageStore> membersInjector,
      Provider<Application> application, Provider<StorageController> storageController,
      Provider<PhotoStore> photoStore, Provider<SettingsStore> settingsStore) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert application != null;
    this.application = application;
    assert storageController != null;
    this.storageController = storageController;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override
  public StorageStore get() {
    // The lazy PhotoStore is not fetched here, so building a StorageStore does not build a
    // PhotoStore.
    return MembersInjectors.injectMembers(membersInjector, new StorageStore(application.get(), storageController.get(), DoubleCheck.lazy(photoStore), settingsStore.get()));
  }

  public static Factory<StorageStore> create(MembersInjector<StorageStore> membersInjector,
      Provider<Application> application, Provider<StorageController> storageController,
      Provider<PhotoStore> photoStore, Provider<SettingsStore> settingsStore) {
    // Only wraps its arguments; nothing is resolved until get().
    return new StorageStore_Factory(membersInjector, application, storageController, photoStore, settingsStore);
  }
}
