/*
 * Creates ThreeAPlugin instances for dependency injection. It holds a members injector and
 * thirteen providers. Each get() first pulls one value from every provider for the ThreeAPlugin
 * constructor, then runs the members injector on the new object before returning it, so injected
 * members are set only after construction. A new plugin is built on every call; any instance
 * sharing comes from the providers or from whoever keeps the result.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ThreeAPluginFactory implements Factory<ThreeAPlugin> {
  /**
   * The MembersInjector run on each new plugin right after its constructor returns.
   */
  private final MembersInjector<ThreeAPlugin> pluginLazy;

  /**
   * Each of the thirteen providers below is read once per get() call.
   */
  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<PreviewPlugin> previewPluginProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  /**
   * Stores each argument as given; the asserts run only with assertions enabled, and otherwise a
   * null provider turns up as a NullPointerException at the first get().
   */
  public ThreeAPluginFactory(
      MembersInjector<ThreeAPlugin> pluginLazy,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewPlugin> previewPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<TimerStore> timerStoreProvider) {
    assert pluginLazy != null;
    this.pluginLazy = pluginLazy;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewPluginProvider != null;
    this.previewPluginProvider = previewPluginProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
  }

  /**
   * The argument order must line up with ThreeAPlugin's constructor parameters.
   */
  @Override
  public ThreeAPlugin get() {
    // Java evaluates the arguments left to right, so previewOverlayControlsPluginProvider is
    // called first; if any provider throws, the later ones are not called and no plugin is built.
    // injectMembers then completes the object and returns the same instance it was given.
    return MembersInjectors.injectMembers(
        pluginLazy,
        new ThreeAPlugin(
            previewOverlayControlsPluginProvider.get(),
            rootViewControllerPluginProvider.get(),
            previewPluginProvider.get(),
            cameraStoreProvider.get(),
            threeAStoreProvider.get(),
            sessionStoreProvider.get(),
            previewStoreProvider.get(),
            settingsStoreProvider.get(),
            panoramaStoreProvider.get(),
            photoStoreProvider.get(),
            videoStoreProvider.get(),
            rotationStoreProvider.get(),
            timerStoreProvider.get()));
  }

  /**
   * Static shortcut that builds the factory exactly as the constructor does, with arguments in the
   * same order.
   */
  public static Factory<ThreeAPlugin> create(
      MembersInjector<ThreeAPlugin> pluginLazy,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewPlugin> previewPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<TimerStore> timerStoreProvider) {
    return new ThreeAPluginFactory(
        pluginLazy,
        previewOverlayControlsPluginProvider,
        rootViewControllerPluginProvider,
        previewPluginProvider,
        cameraStoreProvider,
        threeAStoreProvider,
        sessionStoreProvider,
        previewStoreProvider,
        settingsStoreProvider,
        panoramaStoreProvider,
        photoStoreProvider,
        videoStoreProvider,
        rotationStoreProvider,
        timerStoreProvider);
  }
}
