/*
 * Builds FaceBeautyProcessorImpl instances by pulling a SettingsStore and a Dispatcher from their
 * providers on each request.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import dagger.internal.Factory;

import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import javax.inject.Provider;

public final class FaceBeautyProcessorImpl_Factory implements Factory<FaceBeautyProcessorImpl> {
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<Dispatcher> dispatcherProvider;

  public FaceBeautyProcessorImpl_Factory(Provider<SettingsStore> settingsStoreProvider, Provider<Dispatcher> dispatcherProvider) {
    // These asserts fire only when assertions are enabled at runtime, so a null provider may
    // otherwise surface later in get().
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public FaceBeautyProcessorImpl get() {
    // Each call constructs a fresh processor; no instance is cached here, so any sharing depends
    // on how this factory is scoped.
    return newInstance();
  }

  public FaceBeautyProcessorImpl newInstance() {
    return new FaceBeautyProcessorImpl(settingsStoreProvider.get(), dispatcherProvider.get());
  }

  public static Factory<FaceBeautyProcessorImpl> create(Provider<SettingsStore> settingsStoreProvider, Provider<Dispatcher> dispatcherProvider) {
    return new FaceBeautyProcessorImpl_Factory(settingsStoreProvider, dispatcherProvider);
  }
}
