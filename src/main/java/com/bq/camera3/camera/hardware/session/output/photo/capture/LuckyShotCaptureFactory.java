/*
 * Builds LuckyShotCapture through Dagger's Factory interface from twelve javax.inject Providers,
 * one for each constructor argument. Each get() asks every provider for a value and passes the
 * results in the constructor's order, so every call returns a new LuckyShotCapture wired to
 * whatever the providers return. The static newFactory does the same as calling the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo.capture;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class LuckyShotCaptureFactory implements dagger.internal.Factory<LuckyShotCapture> {

    /**
     * Kept for the factory's whole lifetime and read again on every get(), so nothing is cached
     * between calls.
     */
    private final Provider<Dispatcher> dispatcherProvider;
    private final Provider<CameraStore> cameraStoreProvider;
    private final Provider<PhotoStore> photoStoreProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<CaptureHandlerDependencies> captureHandlerDependenciesProvider;
    private final Provider<CaptureRequestFactory> captureRequestFactoryProvider;
    private final Provider<SessionStore> sessionStoreProvider;
    private final Provider<PipelineController> pipelineControllerProvider;
    /**
     * Two providers share the ImageMatcher type and are told apart only by position. This one
     * fills luckyShotMatcher, which pairs the DNG request's results, and the next fills
     * zslImageMatcher, which supplies the burst; swapping them swaps those roles.
     */
    private final Provider<ImageMatcher> luckyShotMatcherProvider;
    private final Provider<ImageMatcher> zslImageMatcherProvider;
    /**
     * These two supply the handler that receives capture callbacks and the scheduler provider used
     * for the JPEG and DNG saves.
     */
    private final Provider<HandlerProvider> backgroundHandlersProvider;
    private final Provider<SchedulerProvider> ioSchedulerProvider;

    /**
     * Each provider is stored after an assert against null. The asserts are skipped unless the JVM
     * runs with assertions enabled, and in that case a null provider is only noticed when get()
     * dereferences it.
     */
    public LuckyShotCaptureFactory(Provider<Dispatcher> dispatcherProvider,
                                   Provider<CameraStore> cameraStoreProvider,
                                   Provider<PhotoStore> photoStoreProvider,
                                   Provider<SettingsStore> settingsStoreProvider,
                                   Provider<CaptureHandlerDependencies> captureHandlerDependenciesProvider,
                                   Provider<CaptureRequestFactory> captureRequestFactoryProvider,
                                   Provider<SessionStore> sessionStoreProvider,
                                   Provider<PipelineController> pipelineControllerProvider,
                                   Provider<ImageMatcher> luckyShotMatcherProvider,
                                   Provider<ImageMatcher> zslImageMatcherProvider,
                                   Provider<HandlerProvider> backgroundHandlersProvider,
                                   Provider<SchedulerProvider> ioSchedulerProvider) {
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert photoStoreProvider != null;
        this.photoStoreProvider = photoStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert captureHandlerDependenciesProvider != null;
        this.captureHandlerDependenciesProvider = captureHandlerDependenciesProvider;
        assert captureRequestFactoryProvider != null;
        this.captureRequestFactoryProvider = captureRequestFactoryProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert pipelineControllerProvider != null;
        this.pipelineControllerProvider = pipelineControllerProvider;
        assert luckyShotMatcherProvider != null;
        this.luckyShotMatcherProvider = luckyShotMatcherProvider;
        assert zslImageMatcherProvider != null;
        this.zslImageMatcherProvider = zslImageMatcherProvider;
        assert backgroundHandlersProvider != null;
        this.backgroundHandlersProvider = backgroundHandlersProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
    }

    /**
     * Calls each provider once, from the dispatcher to the scheduler provider, and passes the
     * values by position to LuckyShotCapture's package-private constructor, which is reachable
     * because both classes share a package. The order must match that constructor exactly, because
     * the two adjacent ImageMatcher parameters have the same type and swapping them would still
     * compile. An exception from any provider propagates, and no instance is returned.
     */
    @Override
    public LuckyShotCapture get() {
        return new LuckyShotCapture(
                dispatcherProvider.get(),
                cameraStoreProvider.get(),
                photoStoreProvider.get(),
                settingsStoreProvider.get(),
                captureHandlerDependenciesProvider.get(),
                captureRequestFactoryProvider.get(),
                sessionStoreProvider.get(),
                pipelineControllerProvider.get(),
                luckyShotMatcherProvider.get(),
                zslImageMatcherProvider.get(),
                backgroundHandlersProvider.get(),
                ioSchedulerProvider.get());
    }

    /**
     * Returns a new factory holding the same twelve providers, typed as the Factory interface. It
     * applies the same null asserts because it delegates to the constructor.
     */
    public static dagger.internal.Factory<LuckyShotCapture> newFactory(Provider<Dispatcher> dispatcherProvider,
                                                           Provider<CameraStore> cameraStoreProvider,
                                                           Provider<PhotoStore> photoStoreProvider,
                                                           Provider<SettingsStore> settingsStoreProvider,
                                                           Provider<CaptureHandlerDependencies> captureHandlerDependenciesProvider,
                                                           Provider<CaptureRequestFactory> captureRequestFactoryProvider,
                                                           Provider<SessionStore> sessionStoreProvider,
                                                           Provider<PipelineController> pipelineControllerProvider,
                                                           Provider<ImageMatcher> luckyShotMatcherProvider,
                                                           Provider<ImageMatcher> zslImageMatcherProvider,
                                                           Provider<HandlerProvider> backgroundHandlersProvider,
                                                           Provider<SchedulerProvider> ioSchedulerProvider) {
        return new LuckyShotCaptureFactory(dispatcherProvider, cameraStoreProvider, photoStoreProvider,
                                           settingsStoreProvider, captureHandlerDependenciesProvider,
                                           captureRequestFactoryProvider, sessionStoreProvider,
                                           pipelineControllerProvider, luckyShotMatcherProvider,
                                           zslImageMatcherProvider, backgroundHandlersProvider,
                                           ioSchedulerProvider);
    }
}
