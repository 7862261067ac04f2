/*
 * Builds a ThumbnailPlugin for dependency injection. The factory holds one Provider per
 * constructor argument plus a members injector. Each get asks every provider for a value, passes
 * the values to the package-private constructor in its fixed order, and then runs member injection
 * on the new instance. No instance is cached, so every call produces a separate plugin.
 */
package com.bq.camera3.camera.thumbnail;

import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import android.app.Activity;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.photos.ThumbnailService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Providers stay unresolved until get, so creating the factory does not create any store or
 * plugin.
 */
public final class ThumbnailPluginFactory implements Factory<ThumbnailPlugin> {
  /**
   * Applied to each new plugin after construction to fill any injected fields or methods.
   */
  private final MembersInjector<ThumbnailPlugin> thumbnailPluginMembersInjector;

  /**
   * Each provider field below matches exactly one ThumbnailPlugin constructor parameter of the
   * same type.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<MediaMergerStore> mediaMergerStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<ThumbnailService> processingThumbnailControllerProvider;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  /**
   * Every argument must be non-null. The asserts check this only when Java assertions are enabled;
   * otherwise a null provider is stored and throws a NullPointerException on the first get.
   */
  public ThumbnailPluginFactory(MembersInjector<ThumbnailPlugin> thumbnailPluginMembersInjector,
      Provider<Activity> activityProvider, Provider<StorageStore> storageStoreProvider,
      Provider<PhotoStore> photoStoreProvider, Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<TimerStore> timerStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<MediaMergerStore> mediaMergerStoreProvider,
      Provider<RotationStore> rotationStoreProvider, Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<ThumbnailService> processingThumbnailControllerProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    assert thumbnailPluginMembersInjector != null;
    this.thumbnailPluginMembersInjector = thumbnailPluginMembersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert mediaMergerStoreProvider != null;
    this.mediaMergerStoreProvider = mediaMergerStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert processingThumbnailControllerProvider != null;
    this.processingThumbnailControllerProvider = processingThumbnailControllerProvider;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
  }

  /**
   * Delegates to newInstance, so each call yields a new plugin rather than a shared one.
   */
  @Override
  public ThumbnailPlugin get() {
    return newInstance();
  }

  /**
   * Each provider is called once per instance, in the constructor's parameter order. injectMembers
   * then runs the members injector on the new plugin and returns that same plugin.
   */
  public ThumbnailPlugin newInstance() {
    ThumbnailPlugin instance = new ThumbnailPlugin(activityProvider.get(),
        storageStoreProvider.get(), photoStoreProvider.get(), videoStoreProvider.get(), panoramaStoreProvider.get(), sessionStoreProvider.get(), cameraStoreProvider.get(), timerStoreProvider.get(), settingsStoreProvider.get(), mediaMergerStoreProvider.get(), rotationStoreProvider.get(), rootViewControllerPluginProvider.get(), processingThumbnailControllerProvider.get(), previewOverlayControlsPluginProvider.get());
    return MembersInjectors.injectMembers(thumbnailPluginMembersInjector, instance);
  }

  /**
   * Static entry point that forwards every argument unchanged, in the same order, to the
   * constructor, so the same non-null rules apply.
   */
  public static Factory<ThumbnailPlugin> create(
      MembersInjector<ThumbnailPlugin> thumbnailPluginMembersInjector,
      Provider<Activity> activityProvider, Provider<StorageStore> storageStoreProvider,
      Provider<PhotoStore> photoStoreProvider, Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider, Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<TimerStore> timerStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<MediaMergerStore> mediaMergerStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<ThumbnailService> processingThumbnailControllerProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    return new ThumbnailPluginFactory(thumbnailPluginMembersInjector, activityProvider, storageStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, sessionStoreProvider, cameraStoreProvider, timerStoreProvider, settingsStoreProvider, mediaMergerStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider, processingThumbnailControllerProvider, previewOverlayControlsPluginProvider);
  }
}
