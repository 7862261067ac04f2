/*
 * Exposes the MediaMergerStore as a generic Store<?> by passing a provided instance through
 * MediaMergerModule.toStore on each get().
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.bq.camera3.flux.Store;
import javax.inject.Provider;

public final class StoreFactory implements Factory<Store<?>> {
    /**
     * Resolved again on every provideStore call.
     */
    private final Provider<MediaMergerStore> mediaMergerStoreProvider;

    public Store<?> provideStore() {
        // A null from toStore throws NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(MediaMergerStore.MediaMergerModule.toStore(this.mediaMergerStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public StoreFactory(Provider<MediaMergerStore> mediaMergerStoreProvider) {
        assert mediaMergerStoreProvider != null;
        this.mediaMergerStoreProvider = mediaMergerStoreProvider;
    }

    @Override
    public Store<?> get() {
        return this.provideStore();
    }

    public static Factory<Store<?>> create(Provider<MediaMergerStore> mediaMergerStoreProvider) {
        return new StoreFactory(mediaMergerStoreProvider);
    }
}
