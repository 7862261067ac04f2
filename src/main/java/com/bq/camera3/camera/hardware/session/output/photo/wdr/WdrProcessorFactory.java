package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import a.a.d_2;
import javax.a.a_2;

/**
 * Builds a WdrProcessor from providers and fetches a fresh instance of each dependency on every
 * get().
 */
public final class WdrProcessorFactory implements d_2<WdrProcessor> {
  private final a_2<Dispatcher> dispatcherProvider;

  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<WdrCaptureRequestBuilder> captureRequestBuilderProvider;

  private final a_2<SessionStore> sessionStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<PipelineController> captureProgressProvider;

  private final a_2<PhotoStore> photoStoreProvider;

  private final a_2<ImageMatcher> zslImageMatcherProvider;

  private final a_2<HandlerProvider> threadHandlersProvider;

  private final a_2<SchedulerProvider> schedulersProvider;

  public WdrProcessorFactory(
      a_2<Dispatcher> dispatcherProvider,
      a_2<CameraStore> cameraStoreProvider,
      a_2<WdrCaptureRequestBuilder> captureRequestBuilderProvider,
      a_2<SessionStore> sessionStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<PipelineController> captureProgressProvider,
      a_2<PhotoStore> photoStoreProvider,
      a_2<ImageMatcher> zslImageMatcherProvider,
      a_2<HandlerProvider> threadHandlersProvider,
      a_2<SchedulerProvider> schedulersProvider) {
    // These checks only run when assertions are enabled.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert captureRequestBuilderProvider != null;
    this.captureRequestBuilderProvider = captureRequestBuilderProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert captureProgressProvider != null;
    this.captureProgressProvider = captureProgressProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert zslImageMatcherProvider != null;
    this.zslImageMatcherProvider = zslImageMatcherProvider;
    assert threadHandlersProvider != null;
    this.threadHandlersProvider = threadHandlersProvider;
    assert schedulersProvider != null;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public WdrProcessor get() {
    return new WdrProcessor(
        dispatcherProvider.get(),
        cameraStoreProvider.get(),
        captureRequestBuilderProvider.get(),
        sessionStoreProvider.get(),
        settingsStoreProvider.get(),
        captureProgressProvider.get(),
        photoStoreProvider.get(),
        zslImageMatcherProvider.get(),
        threadHandlersProvider.get(),
        schedulersProvider.get());
  }

  /**
   * A static helper that wraps the constructor; each call returns a new factory.
   */
  public static d_2<WdrProcessor> create(
      a_2<Dispatcher> dispatcherProvider,
      a_2<CameraStore> cameraStoreProvider,
      a_2<WdrCaptureRequestBuilder> captureRequestBuilderProvider,
      a_2<SessionStore> sessionStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<PipelineController> captureProgressProvider,
      a_2<PhotoStore> photoStoreProvider,
      a_2<ImageMatcher> zslImageMatcherProvider,
      a_2<HandlerProvider> threadHandlersProvider,
      a_2<SchedulerProvider> schedulersProvider) {
    return new WdrProcessorFactory(
        dispatcherProvider,
        cameraStoreProvider,
        captureRequestBuilderProvider,
        sessionStoreProvider,
        settingsStoreProvider,
        captureProgressProvider,
        photoStoreProvider,
        zslImageMatcherProvider,
        threadHandlersProvider,
        schedulersProvider);
  }
}
