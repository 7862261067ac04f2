/*
 * Builds SwitchCameraPlugin instances for Dagger from ten providers covering session, photo, video
 * and panorama output, timer, rotation, settings and 3A stores, plus two other plugins. The
 * constructor, or create, only keeps the providers. Each get or createPlugin call asks every
 * provider once, constructs the plugin with those values, and then runs member injection on it.
 * Unlike the photo, portrait and video factories, no CommonControlsPlugin is passed in.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SwitchCameraPluginFactory implements Factory {
  /**
   * Member injector applied in createPlugin after construction of each SwitchCameraPlugin.
   */
  private final MembersInjector<SwitchCameraPlugin> switchCameraPluginProvider;

  private final Provider<SessionStore> sessionStore;

  private final Provider<PhotoStore> photoStore;

  private final Provider<VideoStore> videoStore;

  private final Provider<PanoramaStore> panoramaStore;

  private final Provider<TimerStore> timerStore;

  private final Provider<RotationStore> rotationStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<ThreeAStore> threeAStore;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

  public SwitchCameraPluginFactory(
      MembersInjector<SwitchCameraPlugin> switchCameraPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<PhotoStore> photoStore,
      Provider<VideoStore> videoStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<TimerStore> timerStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin) {
    // Assertions guard each argument only when enabled in the JVM; without them a null provider is
    // stored and fails on its first get in createPlugin.
    assert switchCameraPluginProvider != null;
    this.switchCameraPluginProvider = switchCameraPluginProvider;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert videoStore != null;
    this.videoStore = videoStore;
    assert panoramaStore != null;
    this.panoramaStore = panoramaStore;
    assert timerStore != null;
    this.timerStore = timerStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert threeAStore != null;
    this.threeAStore = threeAStore;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert previewOverlayControlsPlugin != null;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
  }

  @Override
  public Object get() {
    // Delegates to createPlugin, so each call returns a new SwitchCameraPlugin.
    return createPlugin();
  }

  public static Factory<SwitchCameraPlugin> create(
      MembersInjector<SwitchCameraPlugin> switchCameraPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<PhotoStore> photoStore,
      Provider<VideoStore> videoStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<TimerStore> timerStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin) {
    // Forwards the arguments in order to the constructor without calling any provider.
    return new SwitchCameraPluginFactory(
        switchCameraPluginProvider,
        sessionStore,
        photoStore,
        videoStore,
        panoramaStore,
        timerStore,
        rotationStore,
        settingsStore,
        threeAStore,
        rootViewControllerPlugin,
        previewOverlayControlsPlugin);
  }

  public SwitchCameraPlugin createPlugin() {
    // Each provider is called once for this plugin, and the values are passed positionally, so
    // their order must match the SwitchCameraPlugin constructor: session, photo, video and
    // panorama stores first, then timer, rotation, settings and 3A.
    SwitchCameraPlugin switchCameraPluginInstance =
        new SwitchCameraPlugin(
            sessionStore.get(),
            photoStore.get(),
            videoStore.get(),
            panoramaStore.get(),
            timerStore.get(),
            rotationStore.get(),
            settingsStore.get(),
            threeAStore.get(),
            rootViewControllerPlugin.get(),
            previewOverlayControlsPlugin.get());
    // Fields and methods are injected only after the constructor returns, and
    // MembersInjectors.injectMembers returns that same instance.
    return MembersInjectors.injectMembers(switchCameraPluginProvider, switchCameraPluginInstance);
  }
}
