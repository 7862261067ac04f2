/*
 * Builds AuxCameraStore instances for Dagger in two steps. It first resolves eight providers and
 * passes their values to the AuxCameraStore constructor. It then hands the new object to the
 * stored MembersInjector, so injected members are filled in before the store is returned. Each
 * get() call repeats both steps and so yields a newly built store, while the static create helper
 * only forwards its arguments to the constructor.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class AuxCameraStoreFactory
    implements Factory<AuxCameraStore> {
  /**
   * Applied only after construction, so any member it fills in is still unset while the
   * AuxCameraStore constructor runs.
   */
  private final MembersInjector<AuxCameraStore> membersInjector;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<BatteryStore> batteryStoreProvider;

  /**
   * Yields an AuxCameraController, which is passed sixth to the store constructor.
   */
  private final Provider<AuxCameraController> auxCameraStatusProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider;

  public AuxCameraStoreFactory(MembersInjector<AuxCameraStore> membersInjector,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<AuxCameraController> auxCameraStatusProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
    // Asserts are evaluated only with assertions enabled; otherwise a null argument is stored and
    // fails later in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert batteryStoreProvider != null;
    this.batteryStoreProvider = batteryStoreProvider;
    assert auxCameraStatusProvider != null;
    this.auxCameraStatusProvider = auxCameraStatusProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert auxCameraCaptureLensProvider != null;
    this.auxCameraCaptureLensProvider = auxCameraCaptureLensProvider;
  }

  @Override
  public AuxCameraStore get() {
    // Argument order must match the AuxCameraStore constructor exactly. All providers are resolved
    // before injection, so a provider that throws stops the store from being built at all.
    // injectMembers then runs the members injector on the new store and returns that same
    // instance.
    return MembersInjectors.injectMembers(membersInjector, new AuxCameraStore(cameraStoreProvider.get(), sessionStoreProvider.get(), threeAStoreProvider.get(), settingsStoreProvider.get(), batteryStoreProvider.get(), auxCameraStatusProvider.get(), captureSettingsMapperProvider.get(), auxCameraCaptureLensProvider.get()));
  }

  /**
   * Takes the same parameters, in the same order, as the constructor.
   */
  public static Factory<AuxCameraStore> create(
      MembersInjector<AuxCameraStore> membersInjector,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<AuxCameraController> auxCameraStatusProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
    return new AuxCameraStoreFactory(membersInjector, cameraStoreProvider, sessionStoreProvider, threeAStoreProvider, settingsStoreProvider, batteryStoreProvider, auxCameraStatusProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider);
  }
}
