/*
 * Creates PreviewRequestFactory instances for injection, matching the photo-side provider but
 * passing a PreviewCaptureLens instead of a photo lens. Every get or newInstance call pulls all
 * six dependencies from their providers in constructor order and builds a new factory, so no
 * instance is cached here.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.internal.Factory;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;
import javax.inject.Provider;

public final class PreviewRequestFactoryProvider implements Factory {
    private final Provider<CameraStore> cameraStoreProvider;

    private final Provider<BeautyStore> beautyStoreProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<ZoomStore> zoomStoreProvider;

    private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

    /**
     * Supplies the lens that buildRequests passes to the settings mapper along with the current
     * settings.
     */
    private final Provider<PreviewCaptureLens> previewCaptureLensProvider;

    @Override
    public Object get() {
        // get is the untyped entry point of the raw Factory; it returns the same fresh instance
        // newInstance builds.
        return newInstance();
    }

    public PreviewRequestFactoryProvider(Provider<CameraStore> cameraStoreProvider,
                                         Provider<BeautyStore> beautyStoreProvider,
                                         Provider<SettingsStore> settingsStoreProvider,
                                         Provider<ZoomStore> zoomStoreProvider,
                                         Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                                         Provider<PreviewCaptureLens> previewCaptureLensProvider) {
        // These asserts run only with Java assertions enabled; otherwise a null provider is stored
        // and fails on the first newInstance call.
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert beautyStoreProvider != null;
        this.beautyStoreProvider = beautyStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert zoomStoreProvider != null;
        this.zoomStoreProvider = zoomStoreProvider;
        assert captureSettingsMapperProvider != null;
        this.captureSettingsMapperProvider = captureSettingsMapperProvider;
        assert previewCaptureLensProvider != null;
        this.previewCaptureLensProvider = previewCaptureLensProvider;
    }

    /**
     * Providers are called in argument order, so any side effects of their get methods happen
     * camera store first and lens last; null results are passed on unchecked.
     */
    public PreviewRequestFactory newInstance() {
        return new PreviewRequestFactory(cameraStoreProvider.get(), beautyStoreProvider.get(), settingsStoreProvider.get(), zoomStoreProvider.get(), captureSettingsMapperProvider.get(), previewCaptureLensProvider.get());
    }

    /**
     * Only wraps the providers in a typed Factory<PreviewRequestFactory>; nothing is fetched until
     * get or newInstance runs.
     */
    public static Factory<PreviewRequestFactory> create(Provider<CameraStore> cameraStoreProvider,
                                                        Provider<BeautyStore> beautyStoreProvider,
                                                        Provider<SettingsStore> settingsStoreProvider,
                                                        Provider<ZoomStore> zoomStoreProvider,
                                                        Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                                                        Provider<PreviewCaptureLens> previewCaptureLensProvider) {
        return new PreviewRequestFactoryProvider(cameraStoreProvider, beautyStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider);
    }
}
