package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import a.a.d_2;

import javax.a.a_2;

/**
 * Provider that builds a new BokehSingleCameraProcessor on every get() from thirteen dependency
 * providers. The factory itself caches nothing.
 */
public final class BokehSingleCameraProcessorFactory implements d_2<BokehSingleCameraProcessor> {
  private final a_2<BokehRequestBuilder> requestFactoryProvider;

  private final a_2<SessionStore> sessionStoreProvider;

  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<FaceDetectionStore> faceDetectionStoreProvider;

  private final a_2<ThreeAStore> threeAStoreProvider;

  private final a_2<RotationStore> rotationStoreProvider;

  private final a_2<Dispatcher> dispatcherProvider;

  private final a_2<SchedulerProvider> schedulerProvider;

  private final a_2<HandlerProvider> handlerProviderProvider;

  private final a_2<PipelineController> pipelineTrackerProvider;

  private final a_2<FaceBeautyProcessor> faceBeautyProcessorProvider;

  private final a_2<ImageMatcher> imageQueueProvider;

  /**
   * The null checks are Java assert statements, so they run only when assertions are enabled.
   * Otherwise a null provider is stored and fails later inside get().
   */
  public BokehSingleCameraProcessorFactory(a_2<BokehRequestBuilder> requestFactoryProvider,
          a_2<SessionStore> sessionStoreProvider, a_2<CameraStore> cameraStoreProvider,
          a_2<SettingsStore> settingsStoreProvider,
          a_2<FaceDetectionStore> faceDetectionStoreProvider,
          a_2<ThreeAStore> threeAStoreProvider, a_2<RotationStore> rotationStoreProvider,
          a_2<Dispatcher> dispatcherProvider,
          a_2<SchedulerProvider> schedulerProvider,
          a_2<HandlerProvider> handlerProviderProvider,
          a_2<PipelineController> pipelineTrackerProvider,
          a_2<FaceBeautyProcessor> faceBeautyProcessorProvider,
          a_2<ImageMatcher> imageQueueProvider) {  
    assert requestFactoryProvider != null;
    this.requestFactoryProvider = requestFactoryProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert handlerProviderProvider != null;
    this.handlerProviderProvider = handlerProviderProvider;
    assert pipelineTrackerProvider != null;
    this.pipelineTrackerProvider = pipelineTrackerProvider;
    assert faceBeautyProcessorProvider != null;
    this.faceBeautyProcessorProvider = faceBeautyProcessorProvider;
    assert imageQueueProvider != null;
    this.imageQueueProvider = imageQueueProvider;
  }

  @Override
  public BokehSingleCameraProcessor get() {  
    // Arguments follow the processor constructor's order. All thirteen types are distinct, so a
    // misordered argument fails to compile.
    return new BokehSingleCameraProcessor(
        requestFactoryProvider.get(),
        sessionStoreProvider.get(),
        cameraStoreProvider.get(),
        settingsStoreProvider.get(),
        faceDetectionStoreProvider.get(),
        threeAStoreProvider.get(),
        rotationStoreProvider.get(),
        dispatcherProvider.get(),
        schedulerProvider.get(),
        handlerProviderProvider.get(),
        pipelineTrackerProvider.get(),
        faceBeautyProcessorProvider.get(),
        imageQueueProvider.get());
  }

  /**
   * Same as calling the constructor, but returned typed as the interface this factory implements.
   */
  public static d_2<BokehSingleCameraProcessor> create(
      a_2<BokehRequestBuilder> requestFactoryProvider,
      a_2<SessionStore> sessionStoreProvider, a_2<CameraStore> cameraStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<FaceDetectionStore> faceDetectionStoreProvider,
      a_2<ThreeAStore> threeAStoreProvider, a_2<RotationStore> rotationStoreProvider,
      a_2<Dispatcher> dispatcherProvider,
      a_2<SchedulerProvider> schedulerProvider,
      a_2<HandlerProvider> handlerProviderProvider,
      a_2<PipelineController> pipelineTrackerProvider,
      a_2<FaceBeautyProcessor> faceBeautyProcessorProvider,
      a_2<ImageMatcher> imageQueueProvider) {  
    return new BokehSingleCameraProcessorFactory(
        requestFactoryProvider,
        sessionStoreProvider,
        cameraStoreProvider,
        settingsStoreProvider,
        faceDetectionStoreProvider,
        threeAStoreProvider,
        rotationStoreProvider,
        dispatcherProvider,
        schedulerProvider,
        handlerProviderProvider,
        pipelineTrackerProvider,
        faceBeautyProcessorProvider,
        imageQueueProvider);
  }
}
