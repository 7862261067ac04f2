/*
 * Factory that constructs a new RemovableStorageImpl on each get() call, from the application its
 * provider supplies.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;

import com.bq.camera3.camera.storage.FolderProvider.RemovableStorageImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates the removable storage implementation.
 */
public final class RemovableStorageFactory implements Factory<RemovableStorageImpl> {
    private final Provider<Application> applicationProvider;

    /**
     * @param applicationProvider the android application.
     */
    public RemovableStorageFactory(Provider<Application> applicationProvider) {
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public RemovableStorageImpl get() {
        return provideRemovableStorageImpl();
    }

    /**
     * See {@link StorageStore.StorageModule#bindRemovableStorage}
     *
     * @return the removable storage instance
     */
    public RemovableStorageImpl provideRemovableStorageImpl() {
        // Each instance asks the application for its own StorageManager and starts with no volume
        // chosen, so a volume found through one instance is not known to another.
        return new RemovableStorageImpl(applicationProvider.get());
    }

    public static Factory<RemovableStorageImpl> create(Provider<Application> applicationProvider) {
        return new RemovableStorageFactory(applicationProvider);
    }
}
