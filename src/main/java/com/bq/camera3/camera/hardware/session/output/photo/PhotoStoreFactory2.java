/*
 * Builds a PhotoStore in two steps. The constructor receives eight dependencies pulled from their
 * providers plus a lazy HdrController handle. The members injector then fills in the fields the
 * constructor does not set, before the instance is returned. Each get() makes a new PhotoStore and
 * nothing is cached here, while create and the constructor only store the providers and touch none
 * of them.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrController;
import com.bq.camera3.camera.codescanner.CodeScanner;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

/**
 * Photo store provider
 */
public final class PhotoStoreFactory2 implements Factory<PhotoStore> {
  /**
   * Applied only after the constructor returns, so any field it injects is still unset while the
   * PhotoStore constructor runs.
   */
  private final MembersInjector<PhotoStore> membersInjector;

  private final Provider<SessionStore> sessionStore;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<ThreeAStore> threeAStore;

  private final Provider<StorageStore> storageStore;

  private final Provider<BatteryStore> batteryStore;

  private final Provider<CaptureRequestBuilder> photoEvents;

  /**
   * Never called by get() directly. It is wrapped with DoubleCheck.lazy, so the HdrController is
   * built only when the PhotoStore first reads the Lazy, and that PhotoStore then keeps the same
   * instance.
   */
  private final Provider<HdrController> hdrStoreProvider;

  private final Provider<CodeScanner> codeScannerProvider;

  public PhotoStoreFactory2(
      MembersInjector<PhotoStore> membersInjector,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<StorageStore> storageStore,
      Provider<BatteryStore> batteryStore,
      Provider<CaptureRequestBuilder> photoEvents,
      Provider<HdrController> hdrStoreProvider,
      Provider<CodeScanner> codeScannerProvider) {
    // Assertions run only when enabled. Without them a null provider fails later with
    // NullPointerException during get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert threeAStore != null;
    this.threeAStore = threeAStore;
    assert storageStore != null;
    this.storageStore = storageStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
    assert photoEvents != null;
    this.photoEvents = photoEvents;
    assert hdrStoreProvider != null;
    this.hdrStoreProvider = hdrStoreProvider;
    assert codeScannerProvider != null;
    this.codeScannerProvider = codeScannerProvider;
  }

  @Override
  public PhotoStore get() {
    // MembersInjectors.injectMembers runs the injector on the new instance and returns that same
    // instance, so callers never receive a PhotoStore that skipped member injection. If any
    // provider throws, no PhotoStore is returned.
    return MembersInjectors.injectMembers(membersInjector, new PhotoStore(
        sessionStore.get(),
        cameraStore.get(),
        settingsStore.get(),
        threeAStore.get(),
        storageStore.get(),
        batteryStore.get(),
        photoEvents.get(),
        DoubleCheck.lazy(hdrStoreProvider),
        codeScannerProvider.get()));
  }

  public static Factory<PhotoStore> create(
      MembersInjector<PhotoStore> membersInjector,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<StorageStore> storageStore,
      Provider<BatteryStore> batteryStore,
      Provider<CaptureRequestBuilder> photoEvents,
      Provider<HdrController> hdrStoreProvider,
      Provider<CodeScanner> codeScannerProvider) {
    return new PhotoStoreFactory2(
        membersInjector,
        sessionStore,
        cameraStore,
        settingsStore,
        threeAStore,
        storageStore,
        batteryStore,
        photoEvents,
        hdrStoreProvider,
        codeScannerProvider);
  }
}
