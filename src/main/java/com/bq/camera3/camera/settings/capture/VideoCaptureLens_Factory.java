/*
 * Builds VideoCaptureLens instances for Dagger. The CameraStore provider is wrapped in
 * DoubleCheck.lazy, so each lens fetches the store on first use and then caches it. create returns
 * a factory bound to that provider.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class VideoCaptureLens_Factory implements Factory<VideoCaptureLens> {
    private final Provider<CameraStore> cameraStoreProvider;

    public VideoCaptureLens_Factory(Provider<CameraStore> cameraStoreProvider) {
        this.cameraStoreProvider = cameraStoreProvider;
    }

    @Override
    public VideoCaptureLens get() {
        return new VideoCaptureLens(DoubleCheck.lazy(cameraStoreProvider));
    }

    public static Factory<VideoCaptureLens> create(Provider<CameraStore> cameraStoreProvider) {
        return new VideoCaptureLens_Factory(cameraStoreProvider);
    }
}
