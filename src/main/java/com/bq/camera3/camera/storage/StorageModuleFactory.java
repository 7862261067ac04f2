/*
 * Factory returning a new StorageModule on each get(), while create always hands back one shared
 * factory instance, which holds no state.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.camera.storage.StorageStore.StorageModule;

import dagger.internal.Factory;

public final class StorageModuleFactory implements Factory<StorageModule> {
    private static final StorageModuleFactory instance = new StorageModuleFactory();

    @Override
    public StorageModule get() {
        return provideStorageModule();
    }

    public StorageModule provideStorageModule() {
        return new StorageModule();
    }

    public static Factory<StorageModule> create() {
        return instance;
    }
}
