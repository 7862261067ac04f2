/*
 * Creates JpegCaptureSession instances for dependency injection. It keeps one Provider per
 * constructor argument and, on each get, asks every provider for a value and passes the values to
 * the constructor. Nothing is cached here, so whether two sessions share a dispatcher, store,
 * matcher or handler set depends entirely on what each provider returns. The static create method
 * is a plain wrapper around the constructor. It sits in the jpeg package because the session's
 * constructor is package-private.
 */
package com.bq.camera3.camera.hardware.session.output.photo.jpeg;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JpegCaptureSessionFactory implements Factory<JpegCaptureSession> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CaptureRequestFactory> requestBuilderProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PipelineController> captureCounterProvider;

  /**
   * The session both fills and clears whatever matcher it receives, so a matcher instance this
   * provider returns to more than one session is shared among them.
   */
  private final Provider<ImageMatcher> imageQueueProvider;

  private final Provider<HandlerProvider> handlersProvider;

  /**
   * The asserts check for null providers only when the JVM runs with assertions enabled; otherwise
   * a null provider surfaces as a NullPointerException in get.
   */
  public JpegCaptureSessionFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CaptureRequestFactory> requestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PipelineController> captureCounterProvider,
      Provider<ImageMatcher> imageQueueProvider,
      Provider<HandlerProvider> handlersProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert requestBuilderProvider != null;
    this.requestBuilderProvider = requestBuilderProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert captureCounterProvider != null;
    this.captureCounterProvider = captureCounterProvider;
    assert imageQueueProvider != null;
    this.imageQueueProvider = imageQueueProvider;
    assert handlersProvider != null;
    this.handlersProvider = handlersProvider;
  }

  @Override
  public JpegCaptureSession get() {
    // The arguments follow the constructor's parameter list; each parameter has a distinct type,
    // so a misordered argument fails to compile.
    return new JpegCaptureSession(
        dispatcherProvider.get(),
        requestBuilderProvider.get(),
        sessionStoreProvider.get(),
        schedulerProvider.get(),
        photoStoreProvider.get(),
        cameraStoreProvider.get(),
        captureCounterProvider.get(),
        imageQueueProvider.get(),
        handlersProvider.get());
  }

  /**
   * Equivalent to calling the constructor, but the result is typed as the Factory interface.
   */
  public static Factory<JpegCaptureSession> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CaptureRequestFactory> requestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PipelineController> captureCounterProvider,
      Provider<ImageMatcher> imageQueueProvider,
      Provider<HandlerProvider> handlersProvider) {
    return new JpegCaptureSessionFactory(
        dispatcherProvider,
        requestBuilderProvider,
        sessionStoreProvider,
        schedulerProvider,
        photoStoreProvider,
        cameraStoreProvider,
        captureCounterProvider,
        imageQueueProvider,
        handlersProvider);
  }
}
