/*
 * Creates ThreeAStore instances for dependency injection. Each get() reads one value from each of
 * seven providers, passes them in order to the ThreeAStore constructor, and then applies the
 * members injector to the new store before returning it. With ThreeAStoreMembersInjector as that
 * injector, this step is where the store receives its dispatcher. Every call builds a new store.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ThreeAStoreFactory implements Factory<ThreeAStore> {
  /**
   * The MembersInjector applied to each store after its constructor returns.
   */
  private final MembersInjector<ThreeAStore> threeAStoreLazy;

  /**
   * Supplies the ThreeAControllerContract, which goes in as the store's first constructor
   * argument.
   */
  private final Provider<ThreeAControllerContract> stateProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  /**
   * The asserts run only with assertions enabled; without them, a null provider fails at the first
   * get().
   */
  public ThreeAStoreFactory(
      MembersInjector<ThreeAStore> threeAStoreLazy,
      Provider<ThreeAControllerContract> stateProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    assert threeAStoreLazy != null;
    this.threeAStoreLazy = threeAStoreLazy;
    assert stateProvider != null;
    this.stateProvider = stateProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public ThreeAStore get() {
    // Arguments are evaluated left to right, so stateProvider is called first. If any provider
    // throws, no store is built and the injector never runs.
    return MembersInjectors.injectMembers(
        threeAStoreLazy,
        new ThreeAStore(
            stateProvider.get(),
            sessionStoreProvider.get(),
            videoStoreProvider.get(),
            settingsStoreProvider.get(),
            zoomStoreProvider.get(),
            previewStoreProvider.get(),
            cameraStoreProvider.get()));
  }

  /**
   * Static shortcut equal to the constructor, with arguments in the same order.
   */
  public static Factory<ThreeAStore> create(
      MembersInjector<ThreeAStore> threeAStoreLazy,
      Provider<ThreeAControllerContract> stateProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    return new ThreeAStoreFactory(
        threeAStoreLazy,
        stateProvider,
        sessionStoreProvider,
        videoStoreProvider,
        settingsStoreProvider,
        zoomStoreProvider,
        previewStoreProvider,
        cameraStoreProvider);
  }
}
