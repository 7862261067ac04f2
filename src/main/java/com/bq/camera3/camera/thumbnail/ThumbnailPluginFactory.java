package com.bq.camera3.camera.thumbnail;

import a.a.d_2;
import a.a.h;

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

import a.b_2;

import javax.a.a_2;

/**
 * Dependency-injection factory. Each get() builds a new ThumbnailPlugin from the current provider
 * values, then runs members injection on it.
 */
public final class ThumbnailPluginFactory implements d_2<ThumbnailPlugin> {
  private final b_2<ThumbnailPlugin> thumbnailPluginMembersInjector;

  private final a_2<Activity> activityProvider;

  private final a_2<StorageStore> storageStoreProvider;

  private final a_2<PhotoStore> photoStoreProvider;

  private final a_2<VideoStore> videoStoreProvider;

  private final a_2<PanoramaStore> panoramaStoreProvider;

  private final a_2<SessionStore> sessionStoreProvider;

  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<TimerStore> timerStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<MediaMergerStore> mediaMergerStoreProvider;

  private final a_2<RotationStore> rotationStoreProvider;

  private final a_2<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final a_2<ThumbnailService> processingThumbnailControllerProvider;

  private final a_2<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  /**
   * The asserts only run when Java assertions are enabled. Otherwise a null provider goes
   * unnoticed until get() is called.
   */
  public ThumbnailPluginFactory(b_2<ThumbnailPlugin> thumbnailPluginMembersInjector,
      a_2<Activity> activityProvider, a_2<StorageStore> storageStoreProvider,
      a_2<PhotoStore> photoStoreProvider, a_2<VideoStore> videoStoreProvider,
      a_2<PanoramaStore> panoramaStoreProvider, a_2<SessionStore> sessionStoreProvider,
      a_2<CameraStore> cameraStoreProvider, a_2<TimerStore> timerStoreProvider,
      a_2<SettingsStore> settingsStoreProvider, a_2<MediaMergerStore> mediaMergerStoreProvider,
      a_2<RotationStore> rotationStoreProvider, a_2<RootViewControllerPlugin> rootViewControllerPluginProvider,
      a_2<ThumbnailService> processingThumbnailControllerProvider,
      a_2<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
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
   * No caching is done here, so every call returns a separate plugin instance with separate dedupe
   * state.
   */
  @Override
  public ThumbnailPlugin get() {
    return newInstance();
  }

  /**
   * The constructor gets its arguments in a fixed order. settingsStore comes before
   * mediaMergerStore here, and each provider is read again on every call.
   */
  public ThumbnailPlugin newInstance() {
    ThumbnailPlugin instance = new ThumbnailPlugin(activityProvider.get(),
        storageStoreProvider.get(), photoStoreProvider.get(), videoStoreProvider.get(), panoramaStoreProvider.get(), sessionStoreProvider.get(), cameraStoreProvider.get(), timerStoreProvider.get(), settingsStoreProvider.get(), mediaMergerStoreProvider.get(), rotationStoreProvider.get(), rootViewControllerPluginProvider.get(), processingThumbnailControllerProvider.get(), previewOverlayControlsPluginProvider.get());
    // The members injector runs after construction, so field injection completes only after the
    // constructor has run.
    return h.a(thumbnailPluginMembersInjector, instance);
  }

  /**
   * A static entry point that takes the same providers in the same order as the constructor.
   */
  public static d_2<ThumbnailPlugin> create(
      b_2<ThumbnailPlugin> thumbnailPluginMembersInjector,
      a_2<Activity> activityProvider, a_2<StorageStore> storageStoreProvider,
      a_2<PhotoStore> photoStoreProvider, a_2<VideoStore> videoStoreProvider,
      a_2<PanoramaStore> panoramaStoreProvider, a_2<SessionStore> sessionStoreProvider,
      a_2<CameraStore> cameraStoreProvider, a_2<TimerStore> timerStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<MediaMergerStore> mediaMergerStoreProvider,
      a_2<RotationStore> rotationStoreProvider,
      a_2<RootViewControllerPlugin> rootViewControllerPluginProvider,
      a_2<ThumbnailService> processingThumbnailControllerProvider,
      a_2<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    return new ThumbnailPluginFactory(thumbnailPluginMembersInjector, activityProvider, storageStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, sessionStoreProvider, cameraStoreProvider, timerStoreProvider, settingsStoreProvider, mediaMergerStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider, processingThumbnailControllerProvider, previewOverlayControlsPluginProvider);
  }
}
