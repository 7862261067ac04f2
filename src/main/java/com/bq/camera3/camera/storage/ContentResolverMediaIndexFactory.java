/*
 * Factory that builds a fresh StorageFileIndexImpl each time get() is called, from the application
 * its provider supplies; create and the constructor are two ways to obtain it.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates content resolver media store.
 */
public final class ContentResolverMediaIndexFactory implements Factory<StorageFileIndexImpl> {
    private final Provider<Application> applicationProvider;

    /**
     * @param applicationProvider the android application.
     */
    public ContentResolverMediaIndexFactory(Provider<Application> applicationProvider) {
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public StorageFileIndexImpl get() {
        return provideContentResolverMediaIndex();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindFileIndex(StorageFileIndexImpl)}
     *
     * @return the media store
     */
    public StorageFileIndexImpl provideContentResolverMediaIndex() {
        // Each call yields a new index with its own query time and cached result, so state held by
        // one instance is not seen by another unless the caller scopes this factory.
        return new StorageFileIndexImpl(applicationProvider.get());
    }

    public static Factory<StorageFileIndexImpl> create(Provider<Application> applicationProvider) {
        return new ContentResolverMediaIndexFactory(applicationProvider);
    }
}
