/*
 * Supplies BurstCaptureController instances through dependency injection from eleven providers.
 * These cover the dispatcher, handler and scheduler utilities, the pipeline controller, several
 * stores, a CaptureRequestFactory and an ImageMatcher. The constructor only stores the providers.
 * Each get() pulls one value from every provider and passes them to a new controller, so no two
 * get() calls on this factory return the same controller.
 */
package com.bq.camera3.camera.hardware.session.output.photo.burst;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BurstOutputFactory implements Factory<BurstCaptureController> {
  /**
   * Providers are kept unresolved so each get() obtains current instances; whether those instances
   * are shared depends on how each provider is bound.
   */
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<HandlerProvider> handlerProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<PipelineController> pipelineControllerProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  /**
   * The burst controller receives its request factory through this provider rather than building
   * one itself.
   */
  private final Provider<CaptureRequestFactory> captureRequestFactoryProvider;

  private final Provider<ImageMatcher> imageMatcherProvider;

  /**
   * Every argument is checked with assert, which only executes when assertions are enabled. With
   * assertions off, a null provider is accepted here and fails later in get().
   */
  public BurstOutputFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<HandlerProvider> handlerProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PipelineController> pipelineControllerProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureRequestFactory> captureRequestFactoryProvider,
      Provider<ImageMatcher> imageMatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert pipelineControllerProvider != null;
    this.pipelineControllerProvider = pipelineControllerProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert captureRequestFactoryProvider != null;
    this.captureRequestFactoryProvider = captureRequestFactoryProvider;
    assert imageMatcherProvider != null;
    this.imageMatcherProvider = imageMatcherProvider;
  }

  /**
   * The eleven values are passed by position, so this list must stay in the same order as
   * BurstCaptureController's constructor. Every provider type here differs, so a misordering fails
   * to compile instead of silently mixing up dependencies.
   */
  @Override
  public BurstCaptureController get() {
    return new BurstCaptureController(
        dispatcherProvider.get(),
        handlerProvider.get(),
        schedulerProvider.get(),
        pipelineControllerProvider.get(),
        cameraStoreProvider.get(),
        photoStoreProvider.get(),
        rotationStoreProvider.get(),
        sessionStoreProvider.get(),
        settingsStoreProvider.get(),
        captureRequestFactoryProvider.get(),
        imageMatcherProvider.get());
  }

  /**
   * Static entry point that returns a new factory wrapping the given providers; it adds nothing
   * beyond the constructor.
   */
  public static Factory<BurstCaptureController> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<HandlerProvider> handlerProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<PipelineController> pipelineControllerProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureRequestFactory> captureRequestFactoryProvider,
      Provider<ImageMatcher> imageMatcherProvider) {
    return new BurstOutputFactory(
        dispatcherProvider,
        handlerProvider,
        schedulerProvider,
        pipelineControllerProvider,
        cameraStoreProvider,
        photoStoreProvider,
        rotationStoreProvider,
        sessionStoreProvider,
        settingsStoreProvider,
        captureRequestFactoryProvider,
        imageMatcherProvider);
  }
}
