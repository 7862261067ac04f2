/*
 * Creates PhotoRequestFactory instances for injection. Each get or newInstance call reads all six
 * dependencies from their providers, in constructor order, and builds a new factory from them, so
 * nothing is cached here. The static create method only wraps the providers; no dependency is
 * fetched until the first get.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.internal.Factory;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;
import javax.inject.Provider;

public final class PhotoRequestFactoryProvider implements Factory {
    /**
     * Each of these six providers is held for the factory's whole life and asked again on every
     * newInstance call.
     */
    private final Provider<CameraStore> cameraStoreProvider;

    private final Provider<BeautyStore> beautyStoreProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<ZoomStore> zoomStoreProvider;

    private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

    private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

    @Override
    public Object get() {
        // get delegates to newInstance, so both return a fresh PhotoRequestFactory each time.
        return newInstance();
    }

    public PhotoRequestFactoryProvider(Provider<CameraStore> cameraStoreProvider,
                                       Provider<BeautyStore> beautyStoreProvider,
                                       Provider<SettingsStore> settingsStoreProvider,
                                       Provider<ZoomStore> zoomStoreProvider,
                                       Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                                       Provider<PhotoCaptureLens> photoCaptureLensProvider) {
        // With assertions disabled a null provider is accepted here and fails only on the first
        // newInstance call.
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
        assert photoCaptureLensProvider != null;
        this.photoCaptureLensProvider = photoCaptureLensProvider;
    }

    /**
     * Results are not checked for null; a null reaches the PhotoRequestFactory constructor, which
     * stores it as is, and only fails once buildRequests uses it.
     */
    public PhotoRequestFactory newInstance() {
        return new PhotoRequestFactory(cameraStoreProvider.get(), beautyStoreProvider.get(), settingsStoreProvider.get(), zoomStoreProvider.get(), captureSettingsMapperProvider.get(), photoCaptureLensProvider.get());
    }

    /**
     * Returns the same object the public constructor would, typed as Factory<PhotoRequestFactory>
     * so callers need no cast from the raw Factory type.
     */
    public static Factory<PhotoRequestFactory> create(Provider<CameraStore> cameraStoreProvider,
                                                      Provider<BeautyStore> beautyStoreProvider,
                                                      Provider<SettingsStore> settingsStoreProvider,
                                                      Provider<ZoomStore> zoomStoreProvider,
                                                      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
                                                      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
        return new PhotoRequestFactoryProvider(cameraStoreProvider, beautyStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider);
    }
}
