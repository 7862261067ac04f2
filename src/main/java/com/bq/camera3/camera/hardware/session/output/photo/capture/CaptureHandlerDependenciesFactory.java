/*
 * Builds CaptureHandlerDependencies through Dagger's Factory interface, keeping one javax.inject
 * Provider for each constructor argument. Each get() asks every provider for a value and passes
 * the seven results, in constructor order, to a new CaptureHandlerDependencies. Whether the stores
 * are shared or fresh instances is decided by the providers, not by this class.
 */
package com.bq.camera3.camera.hardware.session.output.photo.capture;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class CaptureHandlerDependenciesFactory implements dagger.internal.Factory<CaptureHandlerDependencies> {
        /**
         * Held for the factory's whole lifetime and read again on every get(), so no value is
         * cached here.
         */
        private final Provider<CameraStore> cameraStoreProvider;
        private final Provider<PhotoStore> photoStoreProvider;
        private final Provider<SettingsStore> settingsStoreProvider;
        private final Provider<RotationStore> rotationStoreProvider;
        private final Provider<ZoomStore> zoomStoreProvider;
        private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;
        private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

        /**
         * Each provider is checked with assert before it is stored. Those checks run only when the
         * JVM has assertions enabled; otherwise a null provider is accepted here and only fails
         * with a NullPointerException on the first get().
         */
        public CaptureHandlerDependenciesFactory(
                Provider<CameraStore> cameraStoreProvider,
                Provider<PhotoStore> photoStoreProvider,
                Provider<SettingsStore> settingsStoreProvider,
                Provider<RotationStore> rotationStoreProvider,
                Provider<ZoomStore> zoomStoreProvider,
                Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                Provider<PhotoCaptureLens> photoCaptureLensProvider) {
            assert cameraStoreProvider != null;
            this.cameraStoreProvider = cameraStoreProvider;
            assert photoStoreProvider != null;
            this.photoStoreProvider = photoStoreProvider;
            assert settingsStoreProvider != null;
            this.settingsStoreProvider = settingsStoreProvider;
            assert rotationStoreProvider != null;
            this.rotationStoreProvider = rotationStoreProvider;
            assert zoomStoreProvider != null;
            this.zoomStoreProvider = zoomStoreProvider;
            assert captureSettingsMapperProvider != null;
            this.captureSettingsMapperProvider = captureSettingsMapperProvider;
            assert photoCaptureLensProvider != null;
            this.photoCaptureLensProvider = photoCaptureLensProvider;
        }

        /**
         * Returns a new CaptureHandlerDependencies on every call. The providers are read in field
         * order, camera store first and photo capture lens last, and an exception from any of them
         * propagates before the object is built.
         */
        @Override
        public CaptureHandlerDependencies get() {
            return new CaptureHandlerDependencies(
                    cameraStoreProvider.get(),
                    photoStoreProvider.get(),
                    settingsStoreProvider.get(),
                    rotationStoreProvider.get(),
                    zoomStoreProvider.get(),
                    captureSettingsMapperProvider.get(),
                    photoCaptureLensProvider.get());
        }

        /**
         * Static entry point that does the same as calling the constructor, typed as the Factory
         * interface so callers depend only on get().
         */
        public static dagger.internal.Factory<CaptureHandlerDependencies> newFactory(
                Provider<CameraStore> cameraStoreProvider,
                Provider<PhotoStore> photoStoreProvider,
                Provider<SettingsStore> settingsStoreProvider,
                Provider<RotationStore> rotationStoreProvider,
                Provider<ZoomStore> zoomStoreProvider,
                Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                Provider<PhotoCaptureLens> photoCaptureLensProvider) {
            return new CaptureHandlerDependenciesFactory(
                    cameraStoreProvider,
                    photoStoreProvider,
                    settingsStoreProvider,
                    rotationStoreProvider,
                    zoomStoreProvider,
                    captureSettingsMapperProvider,
                    photoCaptureLensProvider);
        }
}
