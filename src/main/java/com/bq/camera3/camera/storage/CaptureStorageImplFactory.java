/*
 * Dagger factory that builds a new StorageInfoImpl on each get() call. It resolves its three
 * providers at that moment: the media index recorder, the application and a context. Nothing is
 * cached here, so whether instances are shared depends on how the providers given to create or the
 * constructor are scoped.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CaptureStorageImplFactory implements Factory<StorageInfoImpl> {
    private final Provider<MediaStoreRecorder> mediaIndexProvider;

    private final Provider<Application> applicationProvider;

    private final Provider<Context> contextProvider;

    /**
     * @param applicationProvider the android application
     */
    public CaptureStorageImplFactory(Provider<MediaStoreRecorder> mediaIndexProvider,
                                          Provider<Application> applicationProvider, Provider<Context> contextProvider) {
        // The asserts run only when the VM has assertions enabled. Without them a null provider is
        // stored and fails later, inside provideCaptureStorageImpl.
        assert mediaIndexProvider != null;
        this.mediaIndexProvider = mediaIndexProvider;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public StorageInfoImpl get() {
        return provideCaptureStorageImpl();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindInfo}
     */
    public StorageInfoImpl provideCaptureStorageImpl() {
        return new StorageInfoImpl(mediaIndexProvider.get(), applicationProvider.get(), contextProvider.get());
    }

    public static Factory<StorageInfoImpl> create(Provider<MediaStoreRecorder> mediaIndexProvider,
                                                  Provider<Application> context, Provider<Context> contextProvider) {
        return new CaptureStorageImplFactory(mediaIndexProvider, context, contextProvider);
    }
}
