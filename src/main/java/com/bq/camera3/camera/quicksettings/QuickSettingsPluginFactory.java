/*
 * Builds QuickSettingsPlugin instances for the dependency-injection graph from the ten providers
 * it receives at construction. Each get() call pulls one value from each of the nine dependency
 * providers and passes them to the QuickSettingsPlugin constructor in a fixed order. It then hands
 * the new object to the members injector for field and method injection before returning it.
 * Nothing is cached here: each get() builds a fresh plugin object, while the stores passed in are
 * whatever their providers return at that moment. The static create method only forwards to the
 * constructor.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.timer.TimerStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class QuickSettingsPluginFactory implements Factory<QuickSettingsPlugin> {
  /**
   * Applies member injection to each plugin after construction; get() returns the object that
   * MembersInjectors.injectMembers hands back, which is the same instance it was given.
   */
  private final MembersInjector<QuickSettingsPlugin> membersInjector;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  public QuickSettingsPluginFactory(
      MembersInjector<QuickSettingsPlugin> membersInjector,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null argument is
    // stored as is, and the matching get() call in get() fails with a NullPointerException instead
    // of failing here.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
  }

  @Override
  public QuickSettingsPlugin get() {
    // Java evaluates the constructor arguments left to right, so the providers are queried in the
    // listed order, from the photo store to the overlay controls plugin. Member injection runs
    // only after the constructor has returned, so injected fields are still unset while the
    // QuickSettingsPlugin constructor runs.
    return MembersInjectors.injectMembers(
        membersInjector,
        new QuickSettingsPlugin(
            photoStoreProvider.get(),
            cameraStoreProvider.get(),
            panoramaStoreProvider.get(),
            videoStoreProvider.get(),
            rotationStoreProvider.get(),
            timerStoreProvider.get(),
            sessionStoreProvider.get(),
            rootViewControllerPluginProvider.get(),
            previewOverlayControlsPluginProvider.get()));
  }

  /**
   * Takes exactly the constructor's arguments and forwards them unchanged, returning the new
   * factory typed as Factory<QuickSettingsPlugin>.
   */
  public static Factory<QuickSettingsPlugin> create(
      MembersInjector<QuickSettingsPlugin> membersInjector,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    return new QuickSettingsPluginFactory(
        membersInjector,
        photoStoreProvider,
        cameraStoreProvider,
        panoramaStoreProvider,
        videoStoreProvider,
        rotationStoreProvider,
        timerStoreProvider,
        sessionStoreProvider,
        rootViewControllerPluginProvider,
        previewOverlayControlsPluginProvider);
  }
}
