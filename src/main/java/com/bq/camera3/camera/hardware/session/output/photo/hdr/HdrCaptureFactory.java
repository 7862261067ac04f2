/*
 * Dagger-style factory that builds an HdrCaptureProcessor2 from ten injected providers. The
 * constructor only stores the providers, and nothing is resolved until get() or create() runs.
 * Each such call asks every provider for a value and constructs a new processor from them. The
 * static create wraps a set of providers in a new factory so it can be handed around as a
 * Factory<HdrCaptureProcessor2>.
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

public final class HdrCaptureFactory implements Factory {
  /**
   * Each field holds the provider for the type in its declaration: photoOutput supplies the
   * PipelineController, captureOutput the ImageMatcher, imageConfig the HandlerProvider and
   * photoSettings the SchedulerProvider.
   */
  private final Provider<Dispatcher> dispatcher;
  private final Provider<CameraStore> cameraStore;
  private final Provider<SessionStore> sessionStore;
  private final Provider<HdrRequestBuilder> hdrRequestBuilder;
  private final Provider<SettingsStore> settingsStore;
  private final Provider<PipelineController> photoOutput;
  private final Provider<PhotoStore> photoStore;
  private final Provider<ImageMatcher> captureOutput;
  private final Provider<HandlerProvider> imageConfig;
  private final Provider<SchedulerProvider> photoSettings;

  @Override
  public Object get() {
    // This class keeps no cache, so each call returns a newly constructed processor. Because
    // Factory is used as a raw type, the result is typed as Object.
    return create();
  }

  public HdrCaptureFactory(Provider<Dispatcher> dispatcher,
      Provider<CameraStore> cameraStore,
      Provider<SessionStore> sessionStore,
      Provider<HdrRequestBuilder> hdrRequestBuilder,
      Provider<SettingsStore> settingsStore,
      Provider<PipelineController> photoOutput,
      Provider<PhotoStore> photoStore,
      Provider<ImageMatcher> captureOutput,
      Provider<HandlerProvider> imageConfig,
      Provider<SchedulerProvider> photoSettings) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and only fails with a NullPointerException at the first create() that calls
    // get() on it.
    assert dispatcher != null;
    this.dispatcher = dispatcher;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert hdrRequestBuilder != null;
    this.hdrRequestBuilder = hdrRequestBuilder;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert photoOutput != null;
    this.photoOutput = photoOutput;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert captureOutput != null;
    this.captureOutput = captureOutput;
    assert imageConfig != null;
    this.imageConfig = imageConfig;
    assert photoSettings != null;
    this.photoSettings = photoSettings;
  }

  public HdrCaptureProcessor2 create() {
    // The arguments are positional, so their order must stay in step with the parameter list of
    // HdrCaptureProcessor2's constructor; here cameraStore comes before sessionStore.
    return new HdrCaptureProcessor2(dispatcher.get(),
        cameraStore.get(),
        sessionStore.get(),
        hdrRequestBuilder.get(),
        settingsStore.get(),
        photoOutput.get(),
        photoStore.get(),
        captureOutput.get(),
        imageConfig.get(),
        photoSettings.get());
  }

  /**
   * This is the static wiring entry point. It stores the providers without calling get() on any of
   * them, so no dependency is resolved until the returned factory is used.
   */
  public static Factory<HdrCaptureProcessor2> create(Provider<Dispatcher> dispatcher, Provider<CameraStore> cameraStore,
      Provider<SessionStore> sessionStore,
      Provider<HdrRequestBuilder> hdrRequestBuilder,
      Provider<SettingsStore> settingsStore,
      Provider<PipelineController> photoOutput,
      Provider<PhotoStore> photoStore,
      Provider<ImageMatcher> captureOutput,
      Provider<HandlerProvider> imageConfig,
      Provider<SchedulerProvider> photoSettings) {
    return new HdrCaptureFactory(dispatcher, cameraStore, sessionStore, hdrRequestBuilder, settingsStore, photoOutput, photoStore, captureOutput, imageConfig, photoSettings);
  }

}
