/*
 * Creates PreviewCaptureLens instances for Dagger. Each store Provider is wrapped in
 * DoubleCheck.lazy, so a lens resolves its SettingsStore and CameraStore on first use and reuses
 * that instance afterwards. create builds the factory from the two providers, and get builds a new
 * lens on every call.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class PreviewCaptureLens_Factory implements Factory<PreviewCaptureLens> {
    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<CameraStore> cameraStoreProvider;

    public PreviewCaptureLens_Factory(Provider<SettingsStore> settingsStoreProvider,
                                      Provider<CameraStore> cameraStoreProvider) {
        this.settingsStoreProvider = settingsStoreProvider;
        this.cameraStoreProvider = cameraStoreProvider;
    }

    @Override
    public PreviewCaptureLens get() {
        // Each call makes fresh Lazy wrappers, so separate lenses do not share a cached reference
        // even when the providers hand out the same store.
        return new PreviewCaptureLens(DoubleCheck.lazy(settingsStoreProvider), DoubleCheck.lazy(cameraStoreProvider));
    }

    public static Factory<PreviewCaptureLens> create(Provider<SettingsStore> settingsStoreProvider,
                                                     Provider<CameraStore> cameraStoreProvider) {
        return new PreviewCaptureLens_Factory(settingsStoreProvider, cameraStoreProvider);
    }
}
