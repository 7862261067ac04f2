/*
 * Builds a BokehDualCameraStore for the dependency injection graph. Each get() call pulls the
 * current dependencies from the providers, constructs a new store, and then runs the members
 * injector on it before returning it. `create` is the static entry point that the generated
 * component uses in place of the constructor. The face-detection dependency is the only one
 * wrapped as a lazy handle rather than resolved immediately.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Holds one provider per constructor argument plus the injector for field dependencies. Nothing is
 * resolved until get() is called, so creating the factory does not create any store.
 */
public final class BokehDualCameraStore_Factory implements  dagger.internal.Factory<BokehDualCameraStore> {
  private final dagger.MembersInjector<BokehDualCameraStore> membersInjector;

  private final javax.inject.Provider<DualCameraStore> dualCameraStoreProvider;

  private final javax.inject.Provider<SettingsStore> settingsStoreProvider;

  private final javax.inject.Provider<CameraStore> cameraStoreProvider;

  private final javax.inject.Provider<SessionStore> sessionStoreProvider;

  private final javax.inject.Provider<PreviewStore> previewStoreProvider;

  private final javax.inject.Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private final javax.inject.Provider<ThreeAStore> threeAStoreProvider;

  private final javax.inject.Provider<BokehController> bokehControllerProvider;

  public BokehDualCameraStore_Factory(
      dagger.MembersInjector<BokehDualCameraStore> membersInjector,
      javax.inject.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider,
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<SessionStore> sessionStoreProvider,
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<FaceDetectionStore> faceDetectionStoreProvider,
      javax.inject.Provider<ThreeAStore> threeAStoreProvider,
      javax.inject.Provider<BokehController> bokehControllerProvider) {  
    // The null checks are Java asserts, so they only run when assertions are enabled in the JVM.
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
    // The order matters: the store is constructed first, and then injectMembers fills its injected
    // fields. DoubleCheck.lazy wraps the face-detection provider so that the FaceDetectionStore is
    // looked up only on first access and cached after that. This keeps it out of the
    // construction-time dependency chain. Every other argument is fetched eagerly.
    return dagger.internal.MembersInjectors.injectMembers(
        membersInjector,
        new BokehDualCameraStore(
            dualCameraStoreProvider.get(),
            settingsStoreProvider.get(),
            cameraStoreProvider.get(),
            sessionStoreProvider.get(),
            previewStoreProvider.get(),
            dagger.internal.DoubleCheck.lazy(faceDetectionStoreProvider),
            threeAStoreProvider.get(),
            bokehControllerProvider.get()));
  }

  /**
   * Static factory that simply forwards the same providers to the constructor. The generated
   * component calls this when wiring the graph.
   */
  public static dagger.internal.Factory<BokehDualCameraStore> create(
      dagger.MembersInjector<BokehDualCameraStore> membersInjector,
      javax.inject.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider,
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<SessionStore> sessionStoreProvider,
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<FaceDetectionStore> faceDetectionStoreProvider,
      javax.inject.Provider<ThreeAStore> threeAStoreProvider,
      javax.inject.Provider<BokehController> bokehControllerProvider) {  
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
