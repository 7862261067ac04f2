/*
 * Dagger-style factory that builds an HdrPhotoOutput from ten injected providers. The constructor
 * only keeps the providers, and every get() or create() call resolves each one and constructs a
 * new output. The static create wraps providers in a factory typed as Factory<HdrPhotoOutput>. It
 * has the same shape as the capture-processor factory, but the parameter order differs:
 * sessionStore comes before cameraStore, and photoStore comes before photoOutput.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HdrOutputFactory implements Factory {
  /**
   * Field names do not always match their types: photoOutput supplies the PipelineController,
   * captureOutput the ImageMatcher, imageConfig the HandlerProvider and photoSettings the
   * SchedulerProvider.
   */
  private final Provider<Dispatcher> dispatcher;
  private final Provider<SessionStore> sessionStore;
  private final Provider<CameraStore> cameraStore;
  private final Provider<HdrRequestBuilder> hdrRequestBuilder;
  private final Provider<SettingsStore> settingsStore;
  private final Provider<PhotoStore> photoStore;
  private final Provider<PipelineController> photoOutput;
  private final Provider<ImageMatcher> captureOutput;
  private final Provider<HandlerProvider> imageConfig;
  private final Provider<SchedulerProvider> photoSettings;

  @Override
  public Object get() {
    // The call delegates to create() without caching, so every request yields a distinct
    // HdrPhotoOutput. Whether its dependencies are shared instances depends on how each Provider
    // is bound.
    return create();
  }

  public HdrOutputFactory(Provider<Dispatcher> dispatcher,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<HdrRequestBuilder> hdrRequestBuilder,
      Provider<SettingsStore> settingsStore,
      Provider<PhotoStore> photoStore,
      Provider<PipelineController> photoOutput,
      Provider<ImageMatcher> captureOutput,
      Provider<HandlerProvider> imageConfig,
      Provider<SchedulerProvider> photoSettings) {
    // The null checks here are Java asserts, which are skipped unless assertions are enabled. With
    // assertions disabled, a null provider is only discovered when create() dereferences it.
    assert dispatcher != null;
    this.dispatcher = dispatcher;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert hdrRequestBuilder != null;
    this.hdrRequestBuilder = hdrRequestBuilder;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert photoOutput != null;
    this.photoOutput = photoOutput;
    assert captureOutput != null;
    this.captureOutput = captureOutput;
    assert imageConfig != null;
    this.imageConfig = imageConfig;
    assert photoSettings != null;
    this.photoSettings = photoSettings;
  }

  public HdrPhotoOutput create() {
    // The arguments must follow the order of HdrPhotoOutput's constructor parameters. Note that
    // sessionStore comes before cameraStore here, the reverse of the capture-processor factory.
    return new HdrPhotoOutput(dispatcher.get(),
        sessionStore.get(),
        cameraStore.get(),
        hdrRequestBuilder.get(),
        settingsStore.get(),
        photoStore.get(),
        photoOutput.get(),
        captureOutput.get(),
        imageConfig.get(),
        photoSettings.get());
  }

  /**
   * This only stores the providers in a new factory. No get() call happens until create() or get()
   * is invoked on the result.
   */
  public static Factory<HdrPhotoOutput> create(Provider<Dispatcher> dispatcher, Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<HdrRequestBuilder> hdrRequestBuilder,
      Provider<SettingsStore> settingsStore,
      Provider<PhotoStore> photoStore,
      Provider<PipelineController> photoOutput,
      Provider<ImageMatcher> captureOutput,
      Provider<HandlerProvider> imageConfig,
      Provider<SchedulerProvider> photoSettings) {
    return new HdrOutputFactory(dispatcher, sessionStore, cameraStore, hdrRequestBuilder, settingsStore, photoStore, photoOutput, captureOutput, imageConfig, photoSettings);
  }

}
