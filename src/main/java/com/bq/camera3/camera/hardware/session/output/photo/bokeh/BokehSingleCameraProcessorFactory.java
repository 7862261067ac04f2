/*
 * Supplies BokehSingleCameraProcessor instances through Dagger's Factory interface. The
 * constructor stores thirteen providers covering the request builder, stores, dispatcher,
 * threading helpers, pipeline controller, face beauty processor and image matcher. Each get()
 * resolves every provider at that moment and passes the results to a new processor. A processor
 * keeps its callback and works on the objects it was given, so whether two processors share an
 * image matcher, pipeline counter or stores depends on how these providers' bindings are scoped.
 * create wraps the same providers in a new factory and returns it typed as the interface.
 */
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

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BokehSingleCameraProcessorFactory implements Factory<BokehSingleCameraProcessor> {
  /**
   * Supplies the still-capture request builder. Like every provider here, it is read only inside
   * get().
   */
  private final Provider<BokehRequestBuilder> requestFactoryProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<HandlerProvider> handlerProviderProvider;

  /**
   * The processor decides when to notify its caller from this controller's count and deferred
   * flag, so that state reflects only the captures of processors given the same controller.
   */
  private final Provider<PipelineController> pipelineTrackerProvider;

  private final Provider<FaceBeautyProcessor> faceBeautyProcessorProvider;

  /**
   * Each processor queues results into, and clears, whatever matcher this provider returns at
   * construction.
   */
  private final Provider<ImageMatcher> imageQueueProvider;

  public BokehSingleCameraProcessorFactory(Provider<BokehRequestBuilder> requestFactoryProvider,
          Provider<SessionStore> sessionStoreProvider, Provider<CameraStore> cameraStoreProvider,
          Provider<SettingsStore> settingsStoreProvider,
          Provider<FaceDetectionStore> faceDetectionStoreProvider,
          Provider<ThreeAStore> threeAStoreProvider, Provider<RotationStore> rotationStoreProvider,
          Provider<Dispatcher> dispatcherProvider,
          Provider<SchedulerProvider> schedulerProvider,
          Provider<HandlerProvider> handlerProviderProvider,
          Provider<PipelineController> pipelineTrackerProvider,
          Provider<FaceBeautyProcessor> faceBeautyProcessorProvider,
          Provider<ImageMatcher> imageQueueProvider) {  
    // These asserts check only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored and fails with a NullPointerException once get() calls it.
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
    // Arguments are positional and must follow the processor constructor's order exactly. Several
    // parameters share supertypes of no kind here, so a swap of two same-typed arguments would not
    // exist, but any reordering of these calls still has to match the constructor.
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

  public static Factory<BokehSingleCameraProcessor> create(
      Provider<BokehRequestBuilder> requestFactoryProvider,
      Provider<SessionStore> sessionStoreProvider, Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider, Provider<RotationStore> rotationStoreProvider,
      Provider<Dispatcher> dispatcherProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<HandlerProvider> handlerProviderProvider,
      Provider<PipelineController> pipelineTrackerProvider,
      Provider<FaceBeautyProcessor> faceBeautyProcessorProvider,
      Provider<ImageMatcher> imageQueueProvider) {  
    // Same as calling the constructor. Returning the Factory interface keeps callers independent
    // of this concrete class.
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
