/*
 * Factory that exposes the StorageStore from its provider as a generic flux Store by way of
 * StorageModule.bindStore.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class StorageStoreProvider implements Factory<Store<?>> {
    private final Provider<StorageStore> provider;

    /**
     * @param provider the provider
     */
    public StorageStoreProvider(Provider<StorageStore> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public Store<?> get() {
        return provideStore();
    }

    /**
     * See {@link StorageStore.StorageModule#bindStore(com.bq.camera3.camera.storage.StorageStore)}
     *
     * @return the storage store
     */
    public Store<?> provideStore() {
        // The store is resolved on each call and passed to bindStore. A null result throws a
        // NullPointerException with this message.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindStore(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Store<?>> create(Provider<StorageStore> provider) {
        return new StorageStoreProvider(provider);
    }
}
