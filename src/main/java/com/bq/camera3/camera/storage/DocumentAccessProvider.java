/*
 * Factory that resolves a DocumentStorage and hands it to StorageModule.bindRepository, returning
 * the result typed as SdStorageController.
 */
package com.bq.camera3.camera.storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DocumentAccessProvider implements Factory<SdStorageController> {
    private final Provider<DocumentStorage> provider;

    /**
     * @param provider the document storage
     */
    public DocumentAccessProvider(Provider<DocumentStorage> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public SdStorageController get() {
        return provideDocumentAccess();
    }

    /**
     * See {@link com.bq.camera3.camera.storage.StorageStore.StorageModule#bindRepository}
     *
     * @return the document storage
     */
    public SdStorageController provideDocumentAccess() {
        // The storage is resolved once per call. If bindRepository returns null, checkNotNull
        // throws a NullPointerException carrying this message, so callers of get() never receive
        // null.
        return Preconditions.checkNotNull(StorageStore.StorageModule.bindRepository(provider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SdStorageController> create(Provider<DocumentStorage> provider) {
        return new DocumentAccessProvider(provider);
    }
}
