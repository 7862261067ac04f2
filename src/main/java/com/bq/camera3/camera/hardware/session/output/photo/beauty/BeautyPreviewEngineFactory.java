/*
 * Dagger factory that builds a new BeautyPreviewEngine on each get. It resolves the camera store,
 * handler provider and image matcher at once and wraps the beauty and preview stores in lazy
 * providers.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.util.HandlerProvider;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BeautyPreviewEngineFactory implements Factory<BeautyPreviewEngine> {

    /**
     * Providers are kept rather than instances, so each provideInstance call asks them again.
     */
    private final Provider<CameraStore> cameraStoreProvider;
    private final Provider<BeautyStore> beautyStoreProvider;
    private final Provider<PreviewStore> previewStoreProvider;
    private final Provider<HandlerProvider> executorsProvider;
    private final Provider<ImageMatcher> imageSinkProvider;

    /**
     * Delegates to provideInstance, so every call yields a fresh engine; the factory itself caches
     * nothing.
     */
    @Override
    public BeautyPreviewEngine get() {
        return provideInstance();
    }

    public BeautyPreviewEngineFactory(Provider<CameraStore> cameraStoreProvider,
                                      Provider<BeautyStore> beautyStoreProvider,
                                      Provider<PreviewStore> previewStoreProvider,
                                      Provider<HandlerProvider> executorsProvider,
                                      Provider<ImageMatcher> imageSinkProvider) {
        // Assertions only run when enabled; otherwise a null provider is stored without any check.
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert beautyStoreProvider != null;
        this.beautyStoreProvider = beautyStoreProvider;
        assert previewStoreProvider != null;
        this.previewStoreProvider = previewStoreProvider;
        assert executorsProvider != null;
        this.executorsProvider = executorsProvider;
        assert imageSinkProvider != null;
        this.imageSinkProvider = imageSinkProvider;
    }

    public BeautyPreviewEngine provideInstance() {
        // DoubleCheck.lazy defers asking the beauty and preview store providers until the engine
        // first calls get, then returns that same instance on each later call.
        return new BeautyPreviewEngine(cameraStoreProvider.get(), DoubleCheck.lazy(beautyStoreProvider),
                DoubleCheck.lazy(previewStoreProvider), executorsProvider.get(), imageSinkProvider.get());
    }

    /**
     * Static entry point that only wraps the given providers; no engine is built until get is
     * called.
     */
    public static Factory<BeautyPreviewEngine> create(Provider<CameraStore> cameraStoreProvider,
                                                      Provider<BeautyStore> beautyStoreProvider,
                                                      Provider<PreviewStore> previewStoreProvider,
                                                      Provider<HandlerProvider> executorsProvider,
                                                      Provider<ImageMatcher> imageSinkProvider) {
        return new BeautyPreviewEngineFactory(cameraStoreProvider, beautyStoreProvider, previewStoreProvider,
                executorsProvider, imageSinkProvider);
    }
}
