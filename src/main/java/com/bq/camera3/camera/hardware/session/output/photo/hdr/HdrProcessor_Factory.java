/*
 * Produces an HdrController by drawing six dependencies from their providers and handing them to
 * HdrController.Factory.create. Every get() call fetches fresh values from each provider and
 * creates a new controller, so any reuse comes from the providers' own scoping, not from this
 * class. The static create method only wraps the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PrecaptureController;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class HdrProcessor_Factory implements Factory<HdrController> {
  private final HdrController.Factory module;
  private final Provider<PreviewStore> previewStoreProvider;
  private final Provider<PrecaptureController> precaptureControllerProvider;
  private final Provider<ThreeAStore> threeAStoreProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<PhotoStore> photoStoreProvider;

  public HdrProcessor_Factory(HdrController.Factory module, Provider<PreviewStore> previewStoreProvider, Provider<PrecaptureController> precaptureControllerProvider, Provider<ThreeAStore> threeAStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<PhotoStore> photoStoreProvider) {
    // Each assert guards against a missing dependency only when Java assertions are enabled;
    // without them a null is stored and fails later in get().
    assert module != null;
    this.module = module;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert precaptureControllerProvider != null;
    this.precaptureControllerProvider = precaptureControllerProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override
  public HdrController get() {
    // Arguments are passed in the order the fields are declared, which must match the parameter
    // order of HdrController.Factory.create; a null controller is turned into a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.create(
            previewStoreProvider.get(),
            precaptureControllerProvider.get(),
            threeAStoreProvider.get(),
            settingsStoreProvider.get(),
            sessionStoreProvider.get(),
            photoStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor, taking the same seven arguments in the same order.
   */
  public static Factory<HdrController> create(HdrController.Factory module, Provider<PreviewStore> previewStoreProvider, Provider<PrecaptureController> precaptureControllerProvider, Provider<ThreeAStore> threeAStoreProvider, Provider<SettingsStore> settingsStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<PhotoStore> photoStoreProvider) {
    return new HdrProcessor_Factory(module, previewStoreProvider, precaptureControllerProvider, threeAStoreProvider, settingsStoreProvider, sessionStoreProvider, photoStoreProvider);
  }
}
