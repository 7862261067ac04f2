package com.bq.camera3.camera.storage;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory exposing the StorageControllerImpl binding as StorageController through
 * StorageModule.bindStorageController.
 */
public final class StorageComponentProvider implements Factory<StorageController> {
    private final Provider<StorageControllerImpl> provider;

    /**
     * @param provider the storage controller impl
     */
    public StorageComponentProvider(Provider<StorageControllerImpl> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public StorageController get() {
        return provideStorageComponent();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindStorageController}
     *
     * @return the storage controller
     */
    public StorageController provideStorageComponent() {
        // The provider is passed on wrapped by DoubleCheck.lazy, not resolved with get(). A null result
        // fails with the message below.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindStorageController(DoubleCheck.lazy(provider)),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StorageController> create(Provider<StorageControllerImpl> provider) {
        return new StorageComponentProvider(provider);
    }
}
