/*
 * Factory that passes a resolved StorageInfoImpl through StorageModule.bindInfo and returns it as
 * the FileStorage interface, through which callers save photos and videos.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhotoStorageProvider implements Factory<FileStorage> {
    private final Provider<StorageInfoImpl> provider;

    /**
     * @param provider the impl
     */
    public PhotoStorageProvider(Provider<StorageInfoImpl> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public FileStorage get() {
        return provideCaptureStorage();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindInfo}
     *
     * @return the file storage
     */
    public FileStorage provideCaptureStorage() {
        // Throws a NullPointerException with this message rather than letting a null binding reach
        // the caller.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindInfo(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FileStorage> create(Provider<StorageInfoImpl> provider) {
        return new PhotoStorageProvider(provider);
    }
}
