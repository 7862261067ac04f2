/*
 * Builds PortraitControlsPlugin instances for Dagger from ten providers, including both the dual
 * and the single bokeh camera stores, plus a members injector. The constructor, or create, stores
 * the providers untouched. Each get or createPlugin call takes one value from every provider,
 * constructs the plugin, and then applies member injection. A new plugin is produced on every
 * call, because this class keeps no instance.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class PortraitControlsPluginFactory implements Factory {
  /**
   * Member injector that createPlugin applies to each new PortraitControlsPlugin once its
   * constructor returns.
   */
  private final MembersInjector<PortraitControlsPlugin> portraitControlsPluginProvider;

  private final Provider<PhotoStore> photoStore;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SessionStore> sessionStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<PreviewStore> previewStore;

  private final Provider<BokehDualCameraStore> bokehDualCameraStore;

  private final Provider<BokehSingleCameraStore> bokehSingleCameraStore;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

  private final Provider<CommonControlsPlugin> commonControlsPlugin;

  public PortraitControlsPluginFactory(
      MembersInjector<PortraitControlsPlugin> portraitControlsPluginProvider,
      Provider<PhotoStore> photoStore,
      Provider<CameraStore> cameraStore,
      Provider<SessionStore> sessionStore,
      Provider<SettingsStore> settingsStore,
      Provider<PreviewStore> previewStore,
      Provider<BokehDualCameraStore> bokehDualCameraStore,
      Provider<BokehSingleCameraStore> bokehSingleCameraStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    // The null checks are asserts, so with assertions disabled a null provider is accepted here
    // and only fails later inside createPlugin.
    assert portraitControlsPluginProvider != null;
    this.portraitControlsPluginProvider = portraitControlsPluginProvider;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert previewStore != null;
    this.previewStore = previewStore;
    assert bokehDualCameraStore != null;
    this.bokehDualCameraStore = bokehDualCameraStore;
    assert bokehSingleCameraStore != null;
    this.bokehSingleCameraStore = bokehSingleCameraStore;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert previewOverlayControlsPlugin != null;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    assert commonControlsPlugin != null;
    this.commonControlsPlugin = commonControlsPlugin;
  }

  @Override
  public Object get() {
    // Each call delegates to createPlugin and yields a separate, freshly injected plugin.
    return createPlugin();
  }

  public static Factory<PortraitControlsPlugin> create(
      MembersInjector<PortraitControlsPlugin> portraitControlsPluginProvider,
      Provider<PhotoStore> photoStore,
      Provider<CameraStore> cameraStore,
      Provider<SessionStore> sessionStore,
      Provider<SettingsStore> settingsStore,
      Provider<PreviewStore> previewStore,
      Provider<BokehDualCameraStore> bokehDualCameraStore,
      Provider<BokehSingleCameraStore> bokehSingleCameraStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    // Forwards the arguments unchanged to the constructor; no store is created at this point.
    return new PortraitControlsPluginFactory(
        portraitControlsPluginProvider,
        photoStore,
        cameraStore,
        sessionStore,
        settingsStore,
        previewStore,
        bokehDualCameraStore,
        bokehSingleCameraStore,
        rootViewControllerPlugin,
        previewOverlayControlsPlugin,
        commonControlsPlugin);
  }

  public PortraitControlsPlugin createPlugin() {
    // Both bokeh store providers are called for every plugin, so each plugin receives both stores.
    // The positional order, starting photoStore, cameraStore, sessionStore, differs from the photo
    // factory and has to follow the PortraitControlsPlugin constructor.
    PortraitControlsPlugin portraitControlsPluginInstance =
        new PortraitControlsPlugin(
            photoStore.get(),
            cameraStore.get(),
            sessionStore.get(),
            settingsStore.get(),
            previewStore.get(),
            bokehDualCameraStore.get(),
            bokehSingleCameraStore.get(),
            rootViewControllerPlugin.get(),
            previewOverlayControlsPlugin.get(),
            commonControlsPlugin.get());
    // Injects members after the constructor has run, so injected fields are not yet set during
    // construction; the instance passed in is the one returned.
    return MembersInjectors.injectMembers(
        portraitControlsPluginProvider, portraitControlsPluginInstance);
  }
}
