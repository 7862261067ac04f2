/*
 * Builds a new DualCameraStore on each get from five providers, each resolved at that moment. It
 * then runs the members injector on the new store before handing it out, so the store's injected
 * fields are set before anyone uses it.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class DualCameraStore_Factory implements Factory<DualCameraStore> {
  private final MembersInjector<DualCameraStore> membersInjector;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<CameraStore> cameraStore;

  /**
   * Despite its name, this provider yields a DualCameraController, which is passed as the store's
   * third constructor argument.
   */
  private final Provider<DualCameraController> initialState;

  private final Provider<CaptureSettingsMapper> captureSettingsMapper;

  private final Provider<AuxCameraCaptureLens> auxCameraCaptureLens;

  public DualCameraStore_Factory(
      MembersInjector<DualCameraStore> membersInjector,
      Provider<SettingsStore> settingsStore,
      Provider<CameraStore> cameraStore,
      Provider<DualCameraController> initialState,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLens) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert initialState != null;
    this.initialState = initialState;
    assert captureSettingsMapper != null;
    this.captureSettingsMapper = captureSettingsMapper;
    assert auxCameraCaptureLens != null;
    this.auxCameraCaptureLens = auxCameraCaptureLens;
  }

  @Override
  public DualCameraStore get() {
    return provide();
  }

  public DualCameraStore provide() {
    // injectMembers applies field injection to the store that was just built and returns it.
    return MembersInjectors.injectMembers(
        membersInjector,
        new DualCameraStore(
            settingsStore.get(),
            cameraStore.get(),
            initialState.get(),
            captureSettingsMapper.get(),
            auxCameraCaptureLens.get()));
  }

  public static Factory<DualCameraStore> create(
      MembersInjector<DualCameraStore> membersInjector,
      Provider<SettingsStore> settingsStore,
      Provider<CameraStore> cameraStore,
      Provider<DualCameraController> initialState,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLens) {
    return new DualCameraStore_Factory(membersInjector, settingsStore, cameraStore, initialState, captureSettingsMapper, auxCameraCaptureLens);
  }
}
