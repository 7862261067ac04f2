package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.HandlerProvider;

import javax.inject.Inject;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

/**
 * Store for single-camera bokeh. The actions passed to super handle init, destroy, preview frames
 * and snapshots. Preview and snapshot share the same frame listener, and so the same engine lock.
 */
class BokehSingleCameraStore extends Store<BokehSingleCameraState> {

    @Inject
    public BokehSingleCameraStore(
            SettingsStore settingsStore,
            CameraStore cameraStore,
            Lazy<PreviewStore> previewStoreProvider,
            Lazy<SessionStore> sessionStoreProvider,
            BokehFrameListener frameListener,
            HandlerProvider handlerProvider,
            ImageMatcher imageMatcher
    ) {
        super(
                new BokehSingleCameraState(),
                new BokehSingleCameraInitAction(cameraStore),
                new BokehSingleCameraDestroyAction(previewStoreProvider.get(), cameraStore),

                // Preview
                new BokehSingleCameraPreviewAction(
                        frameListener,
                        previewStoreProvider,
                        handlerProvider, cameraStore),

                // Snapshot
                new BokehSingleCameraSnapshotAction(
                        sessionStoreProvider,
                        cameraStore,
                        settingsStore,
                        frameListener,
                        handlerProvider,
                        imageMatcher)
        );
    }

    @Module
    public static class SingleCameraStoreBinding {

        /**
         * Widening helper. It gives back the same instance unchanged.
         */
        public static Store<?> asStore(BokehSingleCameraStore store) {
            return store;
        }

        @Provides
        public BokehFrameListener toController(BokehSingleCameraEngine engine) {
            return engine;
        }
    }

}
