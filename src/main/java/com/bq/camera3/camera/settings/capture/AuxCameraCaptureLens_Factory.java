/*
 * Builds AuxCameraCaptureLens instances, handing each one a lazy double-checked wrapper around the
 * SettingsStore provider. The store is resolved only when the lens first calls get() on that
 * wrapper, and each get() here creates a new lens with its own wrapper.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class AuxCameraCaptureLens_Factory implements Factory<AuxCameraCaptureLens> {
  private final Provider<SettingsStore> settingsStoreProvider;

  public AuxCameraCaptureLens_Factory(Provider<SettingsStore> settingsStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public AuxCameraCaptureLens get() {
    return new AuxCameraCaptureLens(DoubleCheck.lazy(settingsStoreProvider));
  }

  public static Factory<AuxCameraCaptureLens> create(Provider<SettingsStore> settingsStoreProvider) {
    return new AuxCameraCaptureLens_Factory(settingsStoreProvider);
  }
}
