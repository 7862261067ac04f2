/*
 * Creates PreviewPlugin instances. get() resolves the Activity, the stores, the renderer and the
 * root view controller plugin from their providers, constructs the plugin, then applies the
 * MembersInjector to the new object. Nothing is resolved before get(), each call constructs a new
 * plugin, and create() is a static shortcut to the constructor.
 */
package com.bq.camera3.camera.preview;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import android.app.Activity;

import javax.inject.Provider;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.scenedetection.SceneDetectionStore;
import com.bq.camera3.camera.settings.SettingsStore;

public final class PreviewPluginFactory implements Factory<PreviewPlugin> {
  private final MembersInjector<PreviewPlugin> pluginInjector;

  /**
   * The plugin receives whichever Activity this provider yields at each get() call.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SceneDetectionStore> sceneDetectionStoreProvider;

  private final Provider<DualCameraStore> dualCameraStoreProvider;
  
  /**
   * Supplies the PreviewRenderer argument, which comes between the dual-camera store and the root
   * view controller plugin in constructor order.
   */
  private final Provider<PreviewRenderer> glSurfaceProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public PreviewPluginFactory(
          MembersInjector<PreviewPlugin> pluginInjector,
          Provider<Activity> activityProvider,
          Provider<CameraStore> cameraStoreProvider,
          Provider<SessionStore> sessionStoreProvider,
          Provider<SettingsStore> settingsStoreProvider,
          Provider<PreviewStore> previewStoreProvider,
          Provider<SceneDetectionStore> sceneDetectionStoreProvider,
          Provider<DualCameraStore> dualCameraStoreProvider,
          Provider<PreviewRenderer> glSurfaceProvider,
          Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails later inside
    // get().
    assert pluginInjector != null;
    this.pluginInjector = pluginInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert sceneDetectionStoreProvider != null;
    this.sceneDetectionStoreProvider = sceneDetectionStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert glSurfaceProvider != null;
    this.glSurfaceProvider = glSurfaceProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public PreviewPlugin get() {
    // Arguments are evaluated left to right and must follow PreviewPlugin's constructor order;
    // injection runs only after construction finishes.
    return MembersInjectors.injectMembers(
            pluginInjector,
            new PreviewPlugin(
                    activityProvider.get(),
                    cameraStoreProvider.get(),
                    sessionStoreProvider.get(),
                    settingsStoreProvider.get(),
                    previewStoreProvider.get(),
                    sceneDetectionStoreProvider.get(),
                    dualCameraStoreProvider.get(),
                    glSurfaceProvider.get(),
                    rootViewControllerPluginProvider.get()));
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static Factory<PreviewPlugin> create(
          MembersInjector<PreviewPlugin> pluginInjector,
          Provider<Activity> activityProvider,
          Provider<CameraStore> cameraStoreProvider,
          Provider<SessionStore> sessionStoreProvider,
          Provider<SettingsStore> settingsStoreProvider,
          Provider<PreviewStore> previewStoreProvider,
          Provider<SceneDetectionStore> sceneDetectionStoreProvider,
          Provider<DualCameraStore> dualCameraStoreProvider,
          Provider<PreviewRenderer> glSurfaceProvider,
          Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new PreviewPluginFactory(
            pluginInjector,
            activityProvider,
            cameraStoreProvider,
            sessionStoreProvider,
            settingsStoreProvider,
            previewStoreProvider,
            sceneDetectionStoreProvider,
            dualCameraStoreProvider,
            glSurfaceProvider,
            rootViewControllerPluginProvider);
  }
}
