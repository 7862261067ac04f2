/*
 * Dagger factory that creates a new BeautyYuvCapture on each get, pulling one instance from each
 * of its ten providers and passing them in the constructor's parameter order.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BeautyYuvCaptureFactory implements Factory<BeautyYuvCapture> {

    /**
     * Providers are held rather than instances, so the objects they supply are requested again on
     * every provideInstance call; whether those objects are shared depends on the providers
     * themselves.
     */
    private final Provider<Dispatcher> dispatcherProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<PhotoRequestFactory> requestFactoryProvider;
    private final Provider<SessionStore> sessionStoreProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<FaceBeautyProcessor> faceBeautyProvider;
    private final Provider<CameraStore> cameraStoreProvider;
    /**
     * Supplies the PipelineController whose beauty counter and deferred flag the capture reads and
     * updates; if it returns the same controller each time, all captures share one count.
     */
    private final Provider<PipelineController> lockProvider;
    /**
     * Supplies the ImageMatcher into which capture results are added and from which YUV images are
     * matched.
     */
    private final Provider<ImageMatcher> sinkProvider;
    private final Provider<HandlerProvider> handlersProvider;

    /**
     * Delegates to provideInstance, so every call yields a new capture object and the factory
     * caches nothing.
     */
    @Override
    public BeautyYuvCapture get() {
        return provideInstance();
    }

    public BeautyYuvCaptureFactory(Provider<Dispatcher> dispatcherProvider,
                                   Provider<SchedulerProvider> schedulerProvider,
                                   Provider<PhotoRequestFactory> requestFactoryProvider,
                                   Provider<SessionStore> sessionStoreProvider,
                                   Provider<SettingsStore> settingsStoreProvider,
                                   Provider<FaceBeautyProcessor> faceBeautyProvider,
                                   Provider<CameraStore> cameraStoreProvider,
                                   Provider<PipelineController> lockProvider,
                                   Provider<ImageMatcher> sinkProvider,
                                   Provider<HandlerProvider> handlersProvider) {
        // Assertions only run when enabled; otherwise a null provider is stored unchecked and only
        // fails once provideInstance calls get on it.
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert requestFactoryProvider != null;
        this.requestFactoryProvider = requestFactoryProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert faceBeautyProvider != null;
        this.faceBeautyProvider = faceBeautyProvider;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert lockProvider != null;
        this.lockProvider = lockProvider;
        assert sinkProvider != null;
        this.sinkProvider = sinkProvider;
        assert handlersProvider != null;
        this.handlersProvider = handlersProvider;
    }

    /**
     * Calls get on every provider each time, so one capture object shares nothing with the next
     * unless a provider returns a cached instance.
     */
    public BeautyYuvCapture provideInstance() {
        return new BeautyYuvCapture(dispatcherProvider.get(), schedulerProvider.get(), requestFactoryProvider.get(),
                sessionStoreProvider.get(), settingsStoreProvider.get(), faceBeautyProvider.get(),
                cameraStoreProvider.get(), lockProvider.get(), sinkProvider.get(), handlersProvider.get());
    }

    /**
     * Static entry point that only stores the given providers; no capture object is built until
     * get is called.
     */
    public static Factory<BeautyYuvCapture> create(Provider<Dispatcher> dispatcherProvider,
                                                   Provider<SchedulerProvider> schedulerProvider,
                                                   Provider<PhotoRequestFactory> requestFactoryProvider,
                                                   Provider<SessionStore> sessionStoreProvider,
                                                   Provider<SettingsStore> settingsStoreProvider,
                                                   Provider<FaceBeautyProcessor> faceBeautyProvider,
                                                   Provider<CameraStore> cameraStoreProvider,
                                                   Provider<PipelineController> lockProvider,
                                                   Provider<ImageMatcher> sinkProvider,
                                                   Provider<HandlerProvider> handlersProvider) {
        return new BeautyYuvCaptureFactory(dispatcherProvider, schedulerProvider, requestFactoryProvider,
                sessionStoreProvider, settingsStoreProvider, faceBeautyProvider, cameraStoreProvider, lockProvider,
                sinkProvider, handlersProvider);
    }
}
