/*
 * Exposes the BeautyStore under the general Store type, so it can be injected wherever a Store is
 * expected; each call takes the store from its provider and passes it through
 * BeautyStoreAccess.asStore.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.bq.camera3.flux.Store;
import javax.inject.Provider;

public final class BeautyStoreAsStoreProvider implements Factory {
    private final Provider<BeautyStore> beautyStoreProvider;

    @Override
    public Object get() {
        return provide();
    }

    public BeautyStoreAsStoreProvider(Provider<BeautyStore> beautyStoreProvider) {
        assert beautyStoreProvider != null;
        this.beautyStoreProvider = beautyStoreProvider;
    }

    public Store<?> provide() {
        // If asStore returns null, checkNotNull throws a NullPointerException instead of returning
        // it.
        return Preconditions.checkNotNull(BeautyStore.BeautyStoreAccess.asStore(beautyStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Store<?>> create(Provider<BeautyStore> beautyStoreProvider) {
        return new BeautyStoreAsStoreProvider(beautyStoreProvider);
    }
}
