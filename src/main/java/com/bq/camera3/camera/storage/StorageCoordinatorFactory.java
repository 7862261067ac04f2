/*
 * Supplies the StorageWriter binding: each get takes an ExifWriter from the provider and returns
 * it through StorageStore.StorageModule.bindCoordinator, which returns its argument unchanged.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageCoordinatorFactory implements Factory<StorageWriter> {
  private final Provider<ExifWriter> storageComponentProvider;

  public StorageCoordinatorFactory(Provider<ExifWriter> storageComponentProvider) {
    assert storageComponentProvider != null;
    this.storageComponentProvider = storageComponentProvider;
  }

  @Override
  public StorageWriter get() {
    return provideStorageCoordinator();
  }

  public static Factory<StorageWriter> create(Provider<ExifWriter> storageComponentProvider) {
    return new StorageCoordinatorFactory(storageComponentProvider);
  }

  public StorageWriter provideStorageCoordinator() {
    // Because bindCoordinator passes its argument straight through, a null ExifWriter from the
    // provider makes checkNotNull throw NullPointerException with this message.
    return Preconditions.checkNotNull(
        StorageStore.StorageModule.bindCoordinator(storageComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
