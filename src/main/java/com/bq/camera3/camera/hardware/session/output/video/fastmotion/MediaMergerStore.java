/*
 * Keeps the state of merging a fast-motion video track with its audio track, driven by two
 * actions. A start action hands the current state, the two files and the recording info to the
 * merger, and the state the merger returns replaces the store's. An ended action then sets the
 * status to success or error.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging.FastMotionMergerImpl;
import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;

public class MediaMergerStore extends Store<MediaMergerState> {

    private FastMotionMerger mediaMergerController;

    public MediaMergerStore(FastMotionMerger mediaMergerController) {
        this.mediaMergerController = mediaMergerController;
    }

    @Override
    public StoreProperties properties() {
        return StoreProperties.AFTER_SESSION;
    }

    @Override
    public void init() {
        // The state returned by merge replaces the store's state right away.
        dispatcher.subscribe(StartFastMotionMergingAction.class, action ->
                setState(mediaMergerController
                        .merge(state(), action.videoTrackFile, action.audioTrackFile, action.recordInfo)));

        dispatcher.subscribe(FastMotionMergingEndedAction.class).subscribe((action) -> {
            // Copies the current state so only the new object gets the status.
            final MediaMergerState newState = new MediaMergerState(state());
            newState.status = action.success
                    ? MediaMergerState.MergingStatus.SUCCESS
                    : MediaMergerState.MergingStatus.ERROR;
            setState(newState);
        });
    }

    /**
     * toStore exposes the store under the generic Store type, and the provider method binds
     * FastMotionMergerImpl as the merger.
     */
    public static class MediaMergerModule {
        static Store<?> toStore(MediaMergerStore mediaMergerStore) {
            return mediaMergerStore;
        }

        FastMotionMerger provideMediaMergerController(FastMotionMergerImpl merger) {
            return merger;
        }
    }
}
