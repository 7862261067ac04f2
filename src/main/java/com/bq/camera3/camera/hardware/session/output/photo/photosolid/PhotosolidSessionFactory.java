/*
 * Supplies PhotosolidSource instances through Dagger's Factory interface. It holds one Provider
 * for each PhotosolidSource constructor dependency. On each get, it pulls a value from every
 * Provider and passes them by position to the PhotosolidSource constructor. The static create
 * method builds the factory, and get simply delegates to provide, so every call returns a newly
 * constructed PhotosolidSource. Nothing is cached here; whether the dependencies themselves are
 * shared depends on the Providers handed in.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PhotosolidSessionFactory implements Factory<PhotosolidSource> {
  private final Provider<Dispatcher> dispatcher;
  private final Provider<CameraStore> cameraStore;
  private final Provider<PhotoStore> photoStore;
  private final Provider<SettingsStore> settingsStore;
  private final Provider<ReprocessRequestBuilder> requestBuilder;
  private final Provider<CaptureRequestFactory> captureRequestFactory;
  private final Provider<SessionStore> sessionStore;
  private final Provider<PipelineController> outputHelper;
  /**
   * This field and videoHelper are both Provider<ImageMatcher>, so the compiler cannot catch them
   * being swapped. Only the argument position in the constructor, in create and in provide keeps
   * each one in its slot.
   */
  private final Provider<ImageMatcher> panoramaHelper;
  private final Provider<ImageMatcher> videoHelper;
  private final Provider<HandlerProvider> handlerProvider;
  private final Provider<SchedulerProvider> schedulerProvider;

  public PhotosolidSessionFactory(Provider<Dispatcher> dispatcher,
      Provider<CameraStore> cameraStore, Provider<PhotoStore> photoStore,
      Provider<SettingsStore> settingsStore, Provider<ReprocessRequestBuilder> requestBuilder,
      Provider<CaptureRequestFactory> captureRequestFactory,
      Provider<SessionStore> sessionStore, Provider<PipelineController> outputHelper,
      Provider<ImageMatcher> panoramaHelper, Provider<ImageMatcher> videoHelper,
      Provider<HandlerProvider> handlerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    // These asserts only run when the JVM has assertions enabled. Otherwise a null Provider is
    // accepted here and only fails, with a NullPointerException, when provide later calls get on
    // it.
    assert dispatcher != null;
    this.dispatcher = dispatcher;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert requestBuilder != null;
    this.requestBuilder = requestBuilder;
    assert captureRequestFactory != null;
    this.captureRequestFactory = captureRequestFactory;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert outputHelper != null;
    this.outputHelper = outputHelper;
    assert panoramaHelper != null;
    this.panoramaHelper = panoramaHelper;
    assert videoHelper != null;
    this.videoHelper = videoHelper;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Dependencies are resolved when this is called, not when the factory is built, so each call
   * reflects whatever the Providers return at that moment. The argument order must match
   * PhotosolidSource's constructor exactly.
   */
  public PhotosolidSource provide() {
    return new PhotosolidSource(dispatcher.get(), cameraStore.get(), photoStore.get(),
        settingsStore.get(), requestBuilder.get(), captureRequestFactory.get(), sessionStore.get(),
        outputHelper.get(), panoramaHelper.get(), videoHelper.get(), handlerProvider.get(),
        schedulerProvider.get());
  }

  /**
   * Static entry point that takes the same twelve Providers in the same order as the constructor
   * and wraps them in a new factory.
   */
  public static Factory<PhotosolidSource> create(Provider<Dispatcher> dispatcher,
      Provider<CameraStore> cameraStore, Provider<PhotoStore> photoStore,
      Provider<SettingsStore> settingsStore, Provider<ReprocessRequestBuilder> requestBuilder,
      Provider<CaptureRequestFactory> captureRequestFactory,
      Provider<SessionStore> sessionStore, Provider<PipelineController> outputHelper,
      Provider<ImageMatcher> panoramaHelper, Provider<ImageMatcher> videoHelper,
      Provider<HandlerProvider> handlerProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new PhotosolidSessionFactory(dispatcher, cameraStore, photoStore, settingsStore,
        requestBuilder, captureRequestFactory, sessionStore, outputHelper, panoramaHelper,
        videoHelper, handlerProvider, schedulerProvider);
  }

  /**
   * Called by the injection graph; it delegates to provide, so each lookup constructs another
   * PhotosolidSource.
   */
  @Override
  public PhotosolidSource get() {
    return provide();
  }
}
