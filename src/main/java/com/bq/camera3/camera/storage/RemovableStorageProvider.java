package com.bq.camera3.camera.storage;

import com.bq.camera3.camera.storage.FolderProvider.RemovableStorageImpl;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory exposing the RemovableStorageImpl binding as FolderProvider through
 * StorageModule.bindRemovableStorage.
 */
public final class RemovableStorageProvider implements Factory<FolderProvider> {
    private final Provider<RemovableStorageImpl> provider;

    /**
     * @param provider the impl
     */
    public RemovableStorageProvider(Provider<RemovableStorageImpl> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public FolderProvider get() {
        return provideRemovableStorage();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindRemovableStorage}
     *
     * @return the removable storage instance
     */
    public FolderProvider provideRemovableStorage() {
        // The provider is passed on wrapped by DoubleCheck.lazy, not resolved with get() as in the
        // sibling factories. A null result fails with the message below.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindRemovableStorage(DoubleCheck.lazy(provider)),
                "Cannot return null from a non-@Nullable @Provides method");

    }

    public static Factory<FolderProvider> create(Provider<RemovableStorageImpl> provider) {
        return new RemovableStorageProvider(provider);
    }
}
