/*
 * Creates GoogleLensPlugin objects for the injection graph. The constructor keeps ten dependency
 * providers and a members injector. get() draws one value from each provider and hands them
 * positionally to the GoogleLensPlugin constructor, then applies member injection to the new
 * instance. Nothing is cached here, so each get() builds a new plugin and re-queries every
 * provider. Whether the stores it receives are shared depends on how those providers are scoped.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class GoogleLensPluginFactory implements Factory<GoogleLensPlugin> {
  /**
   * Runs after construction on every instance that get() returns, setting whatever
   * GoogleLensPlugin declares for field or method injection.
   */
  private final MembersInjector<GoogleLensPlugin> membersInjector;

  /**
   * The four session-side stores (session, photo, video, panorama) are the first four constructor
   * arguments, in that order.
   */
  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  /**
   * Timer, rotation, settings and storage stores follow the session stores as constructor
   * arguments five to eight.
   */
  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  /**
   * The two plugin dependencies come last: root view controller, then preview overlay controls.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  public GoogleLensPluginFactory(
      MembersInjector<GoogleLensPlugin> membersInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    // Each null check is a Java assert and is skipped unless assertions are enabled; a null
    // provider then goes unnoticed until get() dereferences it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
  }

  @Override
  public GoogleLensPlugin get() {
    // Java evaluates the providers left to right in this exact order, so any provider with side
    // effects sees calls from session first through preview overlay last. If the positional order
    // of the GoogleLensPlugin constructor parameters changes, this call must be reordered to
    // match.
    return MembersInjectors.injectMembers(membersInjector, new GoogleLensPlugin(sessionStoreProvider.get(), photoStoreProvider.get(), videoStoreProvider.get(), panoramaStoreProvider.get(), timerStoreProvider.get(), rotationStoreProvider.get(), settingsStoreProvider.get(), storageStoreProvider.get(), rootViewControllerPluginProvider.get(), previewOverlayControlsPluginProvider.get()));
  }

  public static Factory<GoogleLensPlugin> create(
      MembersInjector<GoogleLensPlugin> membersInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider) {
    // Static entry point with the same result as calling the constructor; it forwards the
    // providers in the same order.
    return new GoogleLensPluginFactory(membersInjector, sessionStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, timerStoreProvider, rotationStoreProvider, settingsStoreProvider, storageStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider);
  }
}
