/*
 * Builds a PreviewStore for the injection graph. Each get resolves ten of the store's eleven
 * dependencies from their providers right away, wraps the PhotoStore provider in a lazy holder,
 * calls the PreviewStore constructor, and then passes the new instance to the members injector for
 * field injection. Because no instance is kept here, every get returns a new PreviewStore. The
 * constructor and create take the injector first, then the eleven providers in the same order as
 * the PreviewStore constructor arguments.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

public final class PreviewStoreFactory implements dagger.internal.Factory<PreviewStore> {
  /**
   * Runs after construction to fill the store's injected fields; PreviewStoreMembersInjector is
   * one such injector.
   */
  private final dagger.MembersInjector<PreviewStore> membersInjector;
  private final javax.inject.Provider<SessionStore> sessionStoreProvider;
  private final javax.inject.Provider<SettingsStore> settingsStoreProvider;
  private final javax.inject.Provider<VideoStore> videoStoreProvider;
  /**
   * Not resolved in get; it is handed over as a Lazy, so a PhotoStore is only obtained when the
   * store first asks for it.
   */
  private final javax.inject.Provider<PhotoStore> photoStoreProvider;
  private final javax.inject.Provider<PanoramaStore> panoramaStoreProvider;
  private final javax.inject.Provider<CameraStore> cameraStoreProvider;
  private final javax.inject.Provider<DualCameraStore> dualCameraStoreProvider;
  private final javax.inject.Provider<ZoomStore> zoomStoreProvider;
  private final javax.inject.Provider<CaptureSettingsMapper> captureSettingsMapperProvider;
  private final javax.inject.Provider<PreviewCaptureLens> previewCaptureLensProvider;
  /**
   * Supplies the PreviewController argument; any Provider of that type fits,
   * PreviewProviderFactory among them.
   */
  private final javax.inject.Provider<PreviewController> previewTargetProvider;
  /**
   * The asserts reject null providers only when Java assertions are enabled; otherwise a null
   * slips through until get dereferences it.
   */
  public PreviewStoreFactory(dagger.MembersInjector<PreviewStore> membersInjector, javax.inject.Provider<SessionStore> sessionStoreProvider, javax.inject.Provider<SettingsStore> settingsStoreProvider, javax.inject.Provider<VideoStore> videoStoreProvider, javax.inject.Provider<PhotoStore> photoStoreProvider, javax.inject.Provider<PanoramaStore> panoramaStoreProvider, javax.inject.Provider<CameraStore> cameraStoreProvider, javax.inject.Provider<DualCameraStore> dualCameraStoreProvider, javax.inject.Provider<ZoomStore> zoomStoreProvider, javax.inject.Provider<CaptureSettingsMapper> captureSettingsMapperProvider, javax.inject.Provider<PreviewCaptureLens> previewCaptureLensProvider, javax.inject.Provider<PreviewController> previewTargetProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert previewCaptureLensProvider != null;
    this.previewCaptureLensProvider = previewCaptureLensProvider;
    assert previewTargetProvider != null;
    this.previewTargetProvider = previewTargetProvider;
  }

  @Override
  public PreviewStore get() {
    // Order matters: all eager dependencies are resolved before the constructor runs, and member
    // injection happens only after the object exists. DoubleCheck.lazy calls the PhotoStore
    // provider on the first Lazy.get and returns that same instance afterwards.
    return dagger.internal.MembersInjectors.injectMembers(membersInjector, new PreviewStore(sessionStoreProvider.get(), settingsStoreProvider.get(), videoStoreProvider.get(), dagger.internal.DoubleCheck.lazy(photoStoreProvider), panoramaStoreProvider.get(), cameraStoreProvider.get(), dualCameraStoreProvider.get(), zoomStoreProvider.get(), captureSettingsMapperProvider.get(), previewCaptureLensProvider.get(), previewTargetProvider.get()));
  }

  /**
   * Static entry point that returns a new factory holding the given injector and providers, in the
   * same argument order as the constructor.
   */
  public static dagger.internal.Factory<PreviewStore> create(dagger.MembersInjector<PreviewStore> membersInjector, javax.inject.Provider<SessionStore> sessionStoreProvider, javax.inject.Provider<SettingsStore> settingsStoreProvider, javax.inject.Provider<VideoStore> videoStoreProvider, javax.inject.Provider<PhotoStore> photoStoreProvider, javax.inject.Provider<PanoramaStore> panoramaStoreProvider, javax.inject.Provider<CameraStore> cameraStoreProvider, javax.inject.Provider<DualCameraStore> dualCameraStoreProvider, javax.inject.Provider<ZoomStore> zoomStoreProvider, javax.inject.Provider<CaptureSettingsMapper> captureSettingsMapperProvider, javax.inject.Provider<PreviewCaptureLens> previewCaptureLensProvider, javax.inject.Provider<PreviewController> previewTargetProvider) {
    return new PreviewStoreFactory(membersInjector, sessionStoreProvider, settingsStoreProvider, videoStoreProvider, photoStoreProvider, panoramaStoreProvider, cameraStoreProvider, dualCameraStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider, previewTargetProvider);
  }
}
