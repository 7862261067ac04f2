/*
 * Builds FaceDetectionStore instances. Each get call takes one value from each of the five
 * providers and passes them to the store constructor in settings, session, camera, preview,
 * controller order. It then runs the members injector on the new object and returns that same
 * object. Whether those values are shared or fresh is up to the providers. The static create
 * method only forwards its arguments to the constructor in the same order.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class FaceDetectionStoreFactory implements Factory<FaceDetectionStore> {
  private final MembersInjector<FaceDetectionStore> membersInjector;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  /**
   * Despite its name, this field provides the FaceDetectionController that becomes the fifth
   * constructor argument.
   */
  private final Provider<FaceDetectionController> faceDetectionConfigProvider;

  public FaceDetectionStoreFactory(
      MembersInjector<FaceDetectionStore> membersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<FaceDetectionController> faceDetectionConfigProvider) {
    // These asserts catch a null argument only when assertions are enabled; without them a null is
    // kept and surfaces as an exception the first time get uses it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert faceDetectionConfigProvider != null;
    this.faceDetectionConfigProvider = faceDetectionConfigProvider;
  }

  @Override
  public FaceDetectionStore get() {
    // Construction comes before injection, so members filled in by the injector are not yet set
    // while the FaceDetectionStore constructor runs. MembersInjectors.injectMembers returns the
    // instance it injected, which is the store handed back here.
    return MembersInjectors.injectMembers(
        membersInjector,
        new FaceDetectionStore(
            settingsStoreProvider.get(),
            sessionStoreProvider.get(),
            cameraStoreProvider.get(),
            previewStoreProvider.get(),
            faceDetectionConfigProvider.get()));
  }

  /**
   * Takes exactly the constructor's arguments in the same order, so the dependency graph can build
   * the factory without calling new directly.
   */
  public static Factory<FaceDetectionStore> create(
          MembersInjector<FaceDetectionStore> membersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<FaceDetectionController> faceDetectionConfigProvider) {
    return new FaceDetectionStoreFactory(
        membersInjector,
        settingsStoreProvider,
        sessionStoreProvider,
        cameraStoreProvider,
        previewStoreProvider,
        faceDetectionConfigProvider);
  }
}
