/*
 * Builds ZoomControlsPlugin instances for Dagger. The constructor stores one members injector and
 * ten providers. Each get() call pulls a value from every provider and passes them positionally to
 * the ZoomControlsPlugin constructor. It then runs the members injector on the new object before
 * returning it. create() offers the same construction as a static method.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.manualcontrols.ManualControlsPlugin;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class ZoomControlsPluginFactory implements Factory<ZoomControlsPlugin> {
  /**
   * Runs member injection on a plugin after it is constructed; get() applies it to each instance
   * it builds, so the injected members are set before the caller receives the plugin.
   */
  private final MembersInjector<ZoomControlsPlugin> zoomControlsPluginLazy;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  private final Provider<ManualControlsPlugin> manualControlsPluginProvider;

  /**
   * Each assert rejects a null argument only when the JVM runs with assertions enabled; otherwise
   * a null is stored and fails later with a NullPointerException, the first time get() uses it.
   */
  public ZoomControlsPluginFactory(
      MembersInjector<ZoomControlsPlugin> zoomControlsPluginLazy,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<ManualControlsPlugin> manualControlsPluginProvider) {
    assert zoomControlsPluginLazy != null;
    this.zoomControlsPluginLazy = zoomControlsPluginLazy;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
    assert manualControlsPluginProvider != null;
    this.manualControlsPluginProvider = manualControlsPluginProvider;
  }

  /**
   * A fresh ZoomControlsPlugin is constructed on every call, and each provider's get() runs once
   * per call, so whether the stores and plugins are shared depends on how those providers are
   * scoped. The arguments are positional and must follow the ZoomControlsPlugin constructor order:
   * photo, session, settings, camera, rotation, zoom and timer stores, then the root view
   * controller, preview overlay controls and manual controls plugins.
   */
  @Override public ZoomControlsPlugin get() {
    return MembersInjectors.injectMembers(zoomControlsPluginLazy, new ZoomControlsPlugin(
        photoStoreProvider.get(), 
        sessionStoreProvider.get(), 
        settingsStoreProvider.get(), 
        cameraStoreProvider.get(), 
        rotationStoreProvider.get(), 
        zoomStoreProvider.get(), 
        timerStoreProvider.get(), 
        rootViewControllerPluginProvider.get(), 
        previewOverlayControlsPluginProvider.get(), 
        manualControlsPluginProvider.get()));
  }

  /**
   * Static equivalent of the constructor, taking the same eleven arguments in the same order.
   */
  public static Factory<ZoomControlsPlugin> create(
      MembersInjector<ZoomControlsPlugin> zoomControlsPluginLazy,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<ManualControlsPlugin> manualControlsPluginProvider) {
    return new ZoomControlsPluginFactory(zoomControlsPluginLazy, photoStoreProvider, sessionStoreProvider, settingsStoreProvider, cameraStoreProvider, rotationStoreProvider, zoomStoreProvider, timerStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, manualControlsPluginProvider);
  }
}
