package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Builds BokehDualCameraStore by constructor injection, then runs member injection on the new
 * instance.
 */
public final class BokehDualCameraStore_Factory implements  a.a.Factory<BokehDualCameraStore> {
  /**
   * Applied after construction, so injected members are not yet available inside the constructor.
   */
  private final a.MembersInjector<BokehDualCameraStore> membersInjector;

  private final javax.a.Provider<DualCameraStore> dualCameraStoreProvider;

  private final javax.a.Provider<SettingsStore> settingsStoreProvider;

  private final javax.a.Provider<CameraStore> cameraStoreProvider;

  private final javax.a.Provider<SessionStore> sessionStoreProvider;

  private final javax.a.Provider<PreviewStore> previewStoreProvider;

  private final javax.a.Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private final javax.a.Provider<ThreeAStore> threeAStoreProvider;

  private final javax.a.Provider<BokehController> bokehControllerProvider;

  public BokehDualCameraStore_Factory(
      a.MembersInjector<BokehDualCameraStore> membersInjector,
      javax.a.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.a.Provider<SettingsStore> settingsStoreProvider,
      javax.a.Provider<CameraStore> cameraStoreProvider,
      javax.a.Provider<SessionStore> sessionStoreProvider,
      javax.a.Provider<PreviewStore> previewStoreProvider,
      javax.a.Provider<FaceDetectionStore> faceDetectionStoreProvider,
      javax.a.Provider<ThreeAStore> threeAStoreProvider,
      javax.a.Provider<BokehController> bokehControllerProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert bokehControllerProvider != null;
    this.bokehControllerProvider = bokehControllerProvider;
  }

  @Override
  public BokehDualCameraStore get() {  
    // The constructor's argument order must match BokehDualCameraStore's constructor exactly; a
    // reordering with matching types would compile and inject the wrong store.
    return a.a.MembersInjectors.injectMembers(
        membersInjector,
        new BokehDualCameraStore(
            dualCameraStoreProvider.get(),
            settingsStoreProvider.get(),
            cameraStoreProvider.get(),
            sessionStoreProvider.get(),
            previewStoreProvider.get(),
            a.a.DoubleCheck.b(faceDetectionStoreProvider),
            threeAStoreProvider.get(),
            bokehControllerProvider.get()));
  }

  /**
   * Only stores the providers; every store is resolved when get is called, so a missing binding
   * shows up at that point and not here.
   */
  public static a.a.Factory<BokehDualCameraStore> create(
      a.MembersInjector<BokehDualCameraStore> membersInjector,
      javax.a.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.a.Provider<SettingsStore> settingsStoreProvider,
      javax.a.Provider<CameraStore> cameraStoreProvider,
      javax.a.Provider<SessionStore> sessionStoreProvider,
      javax.a.Provider<PreviewStore> previewStoreProvider,
      javax.a.Provider<FaceDetectionStore> faceDetectionStoreProvider,
      javax.a.Provider<ThreeAStore> threeAStoreProvider,
      javax.a.Provider<BokehController> bokehControllerProvider) {  
    return new BokehDualCameraStore_Factory(
        membersInjector,
        dualCameraStoreProvider,
        settingsStoreProvider,
        cameraStoreProvider,
        sessionStoreProvider,
        previewStoreProvider,
        faceDetectionStoreProvider,
        threeAStoreProvider,
        bokehControllerProvider);
  }
}
