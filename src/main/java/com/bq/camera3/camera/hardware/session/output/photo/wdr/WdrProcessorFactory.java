/*
 * Supplies WdrProcessor instances for dependency injection. It keeps one Provider for each of the
 * processor's ten constructor arguments. Each get() resolves all of them and builds a new
 * processor, so per-capture state such as the stored callback is not shared between the instances
 * it returns. Whether the stores, matcher and controller are the same objects across processors
 * depends on how the providers are bound.
 */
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

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WdrProcessorFactory implements Factory<WdrProcessor> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<WdrCaptureRequestBuilder> captureRequestBuilderProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  /**
   * The controller supplied here holds the per-type counters the processor uses to decide when a
   * capture has finished; processors given one controller share those counts.
   */
  private final Provider<PipelineController> captureProgressProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  /**
   * The matcher supplied here is the one the processor both waits on for the first frames and
   * feeds with reprocess results.
   */
  private final Provider<ImageMatcher> zslImageMatcherProvider;

  private final Provider<HandlerProvider> threadHandlersProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  /**
   * Null providers are rejected only when Java assertions are enabled; otherwise the null is
   * stored and only surfaces when get() calls it.
   */
  public WdrProcessorFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<WdrCaptureRequestBuilder> captureRequestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PipelineController> captureProgressProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<ImageMatcher> zslImageMatcherProvider,
      Provider<HandlerProvider> threadHandlersProvider,
      Provider<SchedulerProvider> schedulersProvider) {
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

  /**
   * Arguments go in the processor constructor's order; that constructor is package-private, so
   * this factory has to stay in the same package.
   */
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
   * Static entry point that returns the factory as its interface type.
   */
  public static Factory<WdrProcessor> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<WdrCaptureRequestBuilder> captureRequestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PipelineController> captureProgressProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<ImageMatcher> zslImageMatcherProvider,
      Provider<HandlerProvider> threadHandlersProvider,
      Provider<SchedulerProvider> schedulersProvider) {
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
