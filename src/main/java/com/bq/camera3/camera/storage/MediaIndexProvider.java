/*
 * Factory that passes a resolved StorageFileIndexImpl through StorageModule.bindFileIndex and
 * returns it as the MediaStoreRecorder interface.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaIndexProvider implements Factory<MediaStoreRecorder> {
    private final Provider<StorageFileIndexImpl> provider;

    /**
     * @param provider the impl
     */
    public MediaIndexProvider(Provider<StorageFileIndexImpl> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public MediaStoreRecorder get() {
        return provideMediaIndex();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindFileIndex}
     *
     * @return the media store
     */
    public MediaStoreRecorder provideMediaIndex() {
        // A null from bindFileIndex raises a NullPointerException with this message instead of
        // being returned. Whether each call sees the same index depends on how the provider passed
        // in is scoped.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindFileIndex(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MediaStoreRecorder> create(Provider<StorageFileIndexImpl> provider) {
        return new MediaIndexProvider(provider);
    }
}
