/*
 * Supplies MicrovideoEncoder instances for dependency injection by holding one provider per
 * constructor dependency and resolving them only when an encoder is requested. Both get and
 * createEncoder end in the same construction path, and the static create method only wraps the
 * constructor, so no provider is touched before the first request. Each request builds a new
 * encoder, so encoder state such as its codec, muxer and frame streams is never shared between the
 * objects this factory returns.
 */
package com.bq.camera3.camera.hardware.session.output.photo.microvideo;

import dagger.internal.Factory;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.SchedulerProvider;

public final class MicrovideoEncoderFactory implements Factory {
    private final javax.inject.Provider<App> appProvider;

    private final javax.inject.Provider<Dispatcher> dispatcherProvider;

    private final javax.inject.Provider<StorageStore> storageStoreProvider;

    private final javax.inject.Provider<CameraStore> cameraStoreProvider;

    private final javax.inject.Provider<SdStorageController> storageWriterProvider;

    private final javax.inject.Provider<SettingsStore> settingsStoreProvider;

    private final javax.inject.Provider<RotationStore> rotationStoreProvider;

    private final javax.inject.Provider<SchedulerProvider> schedulerProvider;

    public MicrovideoEncoderFactory(javax.inject.Provider<App> appProvider,
            javax.inject.Provider<Dispatcher> dispatcherProvider,
            javax.inject.Provider<StorageStore> storageStoreProvider,
            javax.inject.Provider<CameraStore> cameraStoreProvider,
            javax.inject.Provider<SdStorageController> storageWriterProvider,
            javax.inject.Provider<SettingsStore> settingsStoreProvider,
            javax.inject.Provider<RotationStore> rotationStoreProvider,
            javax.inject.Provider<SchedulerProvider> schedulerProvider) {
        // These asserts run only when the runtime has assertions enabled; otherwise a null
        // provider is stored silently and surfaces later as a NullPointerException inside
        // createEncoder.
        assert appProvider != null;
        this.appProvider = appProvider;
        assert dispatcherProvider != null;
        this.dispatcherProvider = dispatcherProvider;
        assert storageStoreProvider != null;
        this.storageStoreProvider = storageStoreProvider;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert storageWriterProvider != null;
        this.storageWriterProvider = storageWriterProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert rotationStoreProvider != null;
        this.rotationStoreProvider = rotationStoreProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // Returns the encoder typed as Object because the class implements the raw Factory type;
        // callers that want the concrete type can call createEncoder directly.
        return createEncoder();
    }

    public MicrovideoEncoder createEncoder() {
        // Every call resolves all eight providers again, in constructor order, so each new encoder
        // gets whatever each provider yields at that moment.
        return new MicrovideoEncoder(
                appProvider.get(), dispatcherProvider.get(), storageStoreProvider.get(), cameraStoreProvider.get(), storageWriterProvider.get(), settingsStoreProvider.get(), rotationStoreProvider.get(), schedulerProvider.get());
    }

    /**
     * Gives callers a typed Factory view of a new factory instance; the providers are only stored
     * here and nothing is resolved until get is called.
     */
    public static Factory<MicrovideoEncoder> create(javax.inject.Provider<App> appProvider,
            javax.inject.Provider<Dispatcher> dispatcherProvider,
            javax.inject.Provider<StorageStore> storageStoreProvider,
            javax.inject.Provider<CameraStore> cameraStoreProvider,
            javax.inject.Provider<SdStorageController> storageWriterProvider,
            javax.inject.Provider<SettingsStore> settingsStoreProvider,
            javax.inject.Provider<RotationStore> rotationStoreProvider,
            javax.inject.Provider<SchedulerProvider> schedulerProvider) {
        return new MicrovideoEncoderFactory(appProvider, dispatcherProvider, storageStoreProvider, cameraStoreProvider, storageWriterProvider, settingsStoreProvider, rotationStoreProvider, schedulerProvider);
    }
}
