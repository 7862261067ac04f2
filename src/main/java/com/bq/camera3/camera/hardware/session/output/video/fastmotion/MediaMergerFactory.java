/*
 * Supplies the FastMotionMerger by taking a FastMotionMergerImpl from its provider and passing it
 * through the module's provideMediaMergerController on each get().
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MediaMergerFactory implements Factory<FastMotionMerger> {
    private final MediaMergerStore.MediaMergerModule mediaMergerModule;
    /**
     * Resolved again on every provideMerger call.
     */
    private final Provider<com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging.FastMotionMergerImpl> mergerProvider;

    public FastMotionMerger provideMerger() {
        // A null result from the module throws NullPointerException with this message instead of
        // being returned.
        return Preconditions.checkNotNull(this.mediaMergerModule.provideMediaMergerController(this.mergerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public MediaMergerFactory(MediaMergerStore.MediaMergerModule mediaMergerModule, Provider<com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging.FastMotionMergerImpl> mergerProvider) {
        // Arguments are checked only when assertions are enabled.
        assert mediaMergerModule != null;
        this.mediaMergerModule = mediaMergerModule;
        assert mergerProvider != null;
        this.mergerProvider = mergerProvider;
    }

    @Override
    public FastMotionMerger get() {
        return this.provideMerger();
    }

    public static Factory<FastMotionMerger> create(MediaMergerStore.MediaMergerModule mediaMergerModule, Provider<com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging.FastMotionMergerImpl> mergerProvider) {
        return new MediaMergerFactory(mediaMergerModule, mergerProvider);
    }
}
