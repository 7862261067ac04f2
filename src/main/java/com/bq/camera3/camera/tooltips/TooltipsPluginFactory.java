/*
 * Assembles the TooltipsPlugin for Dagger. The plugin depends on fourteen objects: session, photo,
 * camera, rotation, settings, 3A, preview, scene detection, dual and single camera bokeh, video,
 * panorama and face detection stores, plus the root view controller plugin. It also takes a map
 * from Class keys to Tooltip values. Each get resolves all fifteen providers, passes their values
 * positionally to the TooltipsPlugin constructor, and then applies the members injector. The
 * factory only stores the injector and providers, so construction is deferred until get is called.
 */
package com.bq.camera3.camera.tooltips;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.scenedetection.SceneDetectionStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import java.util.Map;

import javax.inject.Provider;

/**
 * Unlike the single-tooltip factories, this one receives its tooltips as a ready-made map instead
 * of building any of them.
 */
public final class TooltipsPluginFactory implements Factory<TooltipsPlugin> {
  private final MembersInjector<TooltipsPlugin> membersInjector;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SceneDetectionStore> sceneDetectionStoreProvider;

  private final Provider<BokehDualCameraStore> bokehDualCameraStoreProvider;

  private final Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  /**
   * Supplies the root view controller plugin, which TooltipsPlugin receives alongside the stores.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  /**
   * Yields the map keyed by Class that is passed to TooltipsPlugin as its last constructor
   * argument. Which entries it holds is decided wherever the map is assembled, not here.
   */
  private final Provider<Map<Class<?>, Tooltip>> handlerMapProvider;

  public TooltipsPluginFactory(
      MembersInjector<TooltipsPlugin> membersInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SceneDetectionStore> sceneDetectionStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<Map<Class<?>, Tooltip>> handlerMapProvider) {
    // The sixteen null checks apply only when assertions are enabled. Otherwise a null provider is
    // stored silently and throws a NullPointerException when createInstance reaches it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert sceneDetectionStoreProvider != null;
    this.sceneDetectionStoreProvider = sceneDetectionStoreProvider;
    assert bokehDualCameraStoreProvider != null;
    this.bokehDualCameraStoreProvider = bokehDualCameraStoreProvider;
    assert bokehSingleCameraStoreProvider != null;
    this.bokehSingleCameraStoreProvider = bokehSingleCameraStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert handlerMapProvider != null;
    this.handlerMapProvider = handlerMapProvider;
  }

  @Override
  public TooltipsPlugin get() {
    // No instance is cached here, so every call constructs a new TooltipsPlugin and a new set of
    // provider lookups.
    return createInstance();
  }

  public TooltipsPlugin createInstance() {
    // Each provider's get is called once per instance, left to right in the order written. That
    // order must match the TooltipsPlugin constructor parameters. Adding or removing a dependency
    // means changing the field, the constructor, create and this argument list in step. Member
    // injection runs only after the constructor returns, and the same plugin object is returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new TooltipsPlugin(
            sessionStoreProvider.get(),
            photoStoreProvider.get(),
            cameraStoreProvider.get(),
            rotationStoreProvider.get(),
            settingsStoreProvider.get(),
            threeAStoreProvider.get(),
            previewStoreProvider.get(),
            sceneDetectionStoreProvider.get(),
            bokehDualCameraStoreProvider.get(),
            bokehSingleCameraStoreProvider.get(),
            videoStoreProvider.get(),
            panoramaStoreProvider.get(),
            faceDetectionStoreProvider.get(),
            rootViewControllerPluginProvider.get(),
            handlerMapProvider.get()));
  }

  /**
   * Static factory with the same sixteen parameters as the constructor, in the same order.
   */
  public static Factory<TooltipsPlugin> create(
      MembersInjector<TooltipsPlugin> membersInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SceneDetectionStore> sceneDetectionStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<Map<Class<?>, Tooltip>> handlerMapProvider) {
    // Arguments are forwarded positionally, so their order here must stay aligned with the
    // constructor's parameter list.
    return new TooltipsPluginFactory(
        membersInjector,
        sessionStoreProvider,
        photoStoreProvider,
        cameraStoreProvider,
        rotationStoreProvider,
        settingsStoreProvider,
        threeAStoreProvider,
        previewStoreProvider,
        sceneDetectionStoreProvider,
        bokehDualCameraStoreProvider,
        bokehSingleCameraStoreProvider,
        videoStoreProvider,
        panoramaStoreProvider,
        faceDetectionStoreProvider,
        rootViewControllerPluginProvider,
        handlerMapProvider);
  }
}
