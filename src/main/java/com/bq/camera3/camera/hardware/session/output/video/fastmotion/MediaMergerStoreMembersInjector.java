/*
 * Fills a MediaMergerStore's injected members by delegating to
 * Store_MembersInjector.injectDispatcher with the stored dispatcher provider.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import dagger.MembersInjector;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;
import javax.inject.Provider;

public final class MediaMergerStoreMembersInjector implements MembersInjector<MediaMergerStore> {
    private final Provider<Dispatcher> dispatcherProvider;

    @Override
    public void injectMembers(MediaMergerStore instance) {
        // A null store throws NullPointerException instead of being skipped.
        if(instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Hands over the provider itself rather than a resolved Dispatcher, leaving resolution
            // to Store_MembersInjector.
            Store_MembersInjector.injectDispatcher(instance, this.dispatcherProvider);
        }
    }

    public MediaMergerStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static MembersInjector<MediaMergerStore> create(Provider<Dispatcher> dispatcherProvider) {
        return new MediaMergerStoreMembersInjector(dispatcherProvider);
    }
}
