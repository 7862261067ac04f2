/*
 * Builds a MediaMergerStore around a merger from its provider, then runs the members injector on
 * it so injected fields such as the dispatcher are filled before the store is returned.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class MediaMergerStoreFactory implements Factory<MediaMergerStore> {
    private final MembersInjector<MediaMergerStore> membersInjector;
    private final Provider<FastMotionMerger> fastMotionMergerProvider;

    public MediaMergerStore createStore() {
        // Members are injected after construction, so the store's constructor cannot rely on
        // injected fields; the merger is resolved anew on each call.
        return MembersInjectors.injectMembers(this.membersInjector, new MediaMergerStore(this.fastMotionMergerProvider.get()));
    }

    public MediaMergerStoreFactory(MembersInjector<MediaMergerStore> membersInjector, Provider<FastMotionMerger> fastMotionMergerProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert fastMotionMergerProvider != null;
        this.fastMotionMergerProvider = fastMotionMergerProvider;
    }

    @Override
    public MediaMergerStore get() {
        return this.createStore();
    }

    public static Factory<MediaMergerStore> create(MembersInjector<MediaMergerStore> membersInjector, Provider<FastMotionMerger> fastMotionMergerProvider) {
        return new MediaMergerStoreFactory(membersInjector, fastMotionMergerProvider);
    }
}
