/*
 * Dagger factory that builds a new FastMotionVideoOutput on every get(), taking each of its eight
 * dependencies from its own Provider at that moment. create() and the constructor only store the
 * providers; nothing is resolved until createSession() runs. Whether two outputs share a store
 * depends on how each provider is bound, not on this class.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import dagger.internal.Factory;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import javax.inject.Provider;

/**
 * Factory extends Provider, so this can stand wherever a Provider<FastMotionVideoOutput> is
 * expected.
 */
public final class FastMotionVideoOutputFactory implements Factory<FastMotionVideoOutput> {
    /**
     * One provider per constructor argument of FastMotionVideoOutput, read in the same order
     * createSession passes them.
     */
    private final Provider<Dispatcher> dispatcherProvider;
    private final Provider<CameraStore> cameraStoreProvider;
    private final Provider<SettingsStore> settingsStoreProvider;
    private final Provider<LocationStore> locationStoreProvider;
    private final Provider<RotationStore> rotationStoreProvider;
    private final Provider<StorageStore> storageStoreProvider;
    private final Provider<ZoomStore> zoomStoreProvider;
    private final Provider<HandlerProvider> handlerProvider;

    /**
     * Calls get() on every provider each time, so scoped providers hand back shared instances and
     * unscoped ones build new ones per output.
     */
    public FastMotionVideoOutput createSession() {
        return new FastMotionVideoOutput(
                dispatcherProvider.get(),
                cameraStoreProvider.get(),
                settingsStoreProvider.get(),
                locationStoreProvider.get(),
                rotationStoreProvider.get(),
                storageStoreProvider.get(),
                zoomStoreProvider.get(),
                handlerProvider.get());
    }

    public FastMotionVideoOutputFactory(Provider<Dispatcher> dispatcherProvider,
                                        Provider<CameraStore> cameraStoreProvider,
                                        Provider<SettingsStore> settingsStoreProvider,
                                        Provider<LocationStore> locationStoreProvider,
                                        Provider<RotationStore> rotationStoreProvider,
                                        Provider<StorageStore> storageStoreProvider,
                                        Provider<ZoomStore> zoomStoreProvider,
                                        Provider<HandlerProvider> handlerProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later with NullPointerException inside createSession.
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert locationStoreProvider != null;
        this.locationStoreProvider = locationStoreProvider;
        assert rotationStoreProvider != null;
        this.rotationStoreProvider = rotationStoreProvider;
        assert storageStoreProvider != null;
        this.storageStoreProvider = storageStoreProvider;
        assert zoomStoreProvider != null;
        this.zoomStoreProvider = zoomStoreProvider;
        assert handlerProvider != null;
        this.handlerProvider = handlerProvider;
    }

    /**
     * Every call builds a fresh FastMotionVideoOutput; nothing is cached here.
     */
    @Override
    public FastMotionVideoOutput get() {
        return createSession();
    }

    /**
     * Same as the constructor, but typed as Factory so callers depend only on the interface.
     */
    public static Factory<FastMotionVideoOutput> create(Provider<Dispatcher> dispatcherProvider,
                                                        Provider<CameraStore> cameraStoreProvider,
                                                        Provider<SettingsStore> settingsStoreProvider,
                                                        Provider<LocationStore> locationStoreProvider,
                                                        Provider<RotationStore> rotationStoreProvider,
                                                        Provider<StorageStore> storageStoreProvider,
                                                        Provider<ZoomStore> zoomStoreProvider,
                                                        Provider<HandlerProvider> handlerProvider) {
        return new FastMotionVideoOutputFactory(
                dispatcherProvider,
                cameraStoreProvider,
                settingsStoreProvider,
                locationStoreProvider,
                rotationStoreProvider,
                storageStoreProvider,
                zoomStoreProvider,
                handlerProvider);
    }
}
