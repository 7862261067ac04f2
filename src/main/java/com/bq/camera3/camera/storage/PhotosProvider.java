/*
 * Factory that turns a ProcessingItemStore from its provider into a ThumbnailService by way of
 * StorageModule.bindThumbnailService.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.photos.ProcessingItemStore;
import com.bq.camera3.photos.ThumbnailService;

import javax.inject.Provider;

public final class PhotosProvider implements Factory<ThumbnailService> {
    private final Provider<ProcessingItemStore> provider;

    /**
     * @param provider the processor store
     */
    public PhotosProvider(Provider<ProcessingItemStore> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public ThumbnailService get() {
        return providePhotos();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindThumbnailService}
     *
     * @return the thumbnail service
     */
    public ThumbnailService providePhotos() {
        // bindThumbnailService receives the store resolved at this call. A null return fails here
        // with a NullPointerException and this message instead of being handed on.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindThumbnailService(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ThumbnailService> create(Provider<ProcessingItemStore> provider) {
        return new PhotosProvider(provider);
    }
}
