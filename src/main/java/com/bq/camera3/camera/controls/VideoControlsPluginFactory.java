/*
 * Builds VideoControlsPlugin instances for Dagger from ten providers, including the video and
 * media-merger stores, battery and camera state, plus a members injector. The constructor, or
 * create, keeps the providers without calling them. Each get or createPlugin call takes one value
 * from every provider, constructs the plugin, and then runs member injection. No instance is kept,
 * so every call produces a new plugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class VideoControlsPluginFactory implements Factory {
  /**
   * Member injector applied by createPlugin to each VideoControlsPlugin after construction.
   */
  private final MembersInjector<VideoControlsPlugin> videoControlsPluginProvider;

  private final Provider<SessionStore> sessionStore;

  private final Provider<VideoStore> videoStore;

  private final Provider<MediaMergerStore> mediaMergerStore;

  private final Provider<BatteryStore> batteryStore;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<RotationStore> rotationStore;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<CommonControlsPlugin> commonControlsPlugin;

  public VideoControlsPluginFactory(
      MembersInjector<VideoControlsPlugin> videoControlsPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<VideoStore> videoStore,
      Provider<MediaMergerStore> mediaMergerStore,
      Provider<BatteryStore> batteryStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<RotationStore> rotationStore,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    // These asserts run only with assertions enabled; otherwise a null provider is stored and
    // throws when createPlugin calls get.
    assert videoControlsPluginProvider != null;
    this.videoControlsPluginProvider = videoControlsPluginProvider;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert videoStore != null;
    this.videoStore = videoStore;
    assert mediaMergerStore != null;
    this.mediaMergerStore = mediaMergerStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert previewOverlayControlsPlugin != null;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert commonControlsPlugin != null;
    this.commonControlsPlugin = commonControlsPlugin;
  }

  @Override
  public Object get() {
    // Delegates to createPlugin, returning a fresh plugin each time.
    return createPlugin();
  }

  public static Factory<VideoControlsPlugin> create(
      MembersInjector<VideoControlsPlugin> videoControlsPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<VideoStore> videoStore,
      Provider<MediaMergerStore> mediaMergerStore,
      Provider<BatteryStore> batteryStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<RotationStore> rotationStore,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    // Passes the arguments straight to the constructor; no store is created until get.
    return new VideoControlsPluginFactory(
        videoControlsPluginProvider,
        sessionStore,
        videoStore,
        mediaMergerStore,
        batteryStore,
        cameraStore,
        settingsStore,
        rotationStore,
        previewOverlayControlsPlugin,
        rootViewControllerPlugin,
        commonControlsPlugin);
  }

  public VideoControlsPlugin createPlugin() {
    // Every provider is called once per plugin, and the values go in positionally. Here
    // previewOverlayControlsPlugin comes before rootViewControllerPlugin, the reverse of the photo
    // factory, because the order must follow the VideoControlsPlugin constructor.
    VideoControlsPlugin videoControlsPluginInstance =
        new VideoControlsPlugin(
            sessionStore.get(),
            videoStore.get(),
            mediaMergerStore.get(),
            batteryStore.get(),
            cameraStore.get(),
            settingsStore.get(),
            rotationStore.get(),
            previewOverlayControlsPlugin.get(),
            rootViewControllerPlugin.get(),
            commonControlsPlugin.get());
    // Member injection runs after construction, so the constructor cannot use injected fields; the
    // same instance is returned.
    return MembersInjectors.injectMembers(videoControlsPluginProvider, videoControlsPluginInstance);
  }
}
