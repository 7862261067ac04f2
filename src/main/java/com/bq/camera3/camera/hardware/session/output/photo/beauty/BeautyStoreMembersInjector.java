/*
 * Injects a BeautyStore's fields after construction; the only field set here is the dispatcher,
 * delegated to Store_MembersInjector.injectDispatcher together with the dispatcher provider.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.MembersInjector;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;
import javax.inject.Provider;

public final class BeautyStoreMembersInjector implements MembersInjector {
    private final Provider<Dispatcher> dispatcherProvider;

    @Override
    public void injectMembers(Object instance) {
        // The cast throws ClassCastException for anything that is not a BeautyStore.
        injectBeautyStore((BeautyStore) instance);
    }

    public BeautyStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static MembersInjector<BeautyStore> create(Provider<Dispatcher> dispatcherProvider) {
        return new BeautyStoreMembersInjector(dispatcherProvider);
    }

    public void injectBeautyStore(BeautyStore instance) {
        // A null target fails here with a NullPointerException before the dispatcher provider is
        // touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
    }
}
