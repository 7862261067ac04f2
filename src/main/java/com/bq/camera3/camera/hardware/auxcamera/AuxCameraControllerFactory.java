/*
 * Supplies Dagger with AuxPhotosolidOutput instances built from twelve injected providers. The
 * constructor, or the static create helper that calls it, stores each provider unchanged. Every
 * get() call then resolves all twelve providers in a fixed order and passes the results by
 * position to the AuxPhotosolidOutput constructor, so each call produces a new object. The factory
 * holds no state beyond the stored providers themselves.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The Factory type parameter, not the class name, decides what this produces: AuxPhotosolidOutput
 * objects.
 */
public final class AuxCameraControllerFactory
    implements Factory<AuxPhotosolidOutput> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<AuxCameraStore> auxCameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CaptureRequestFactory> captureRequestFactoryProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PipelineController> pipelineControllerProvider;

  /**
   * Both matcher providers have the type ImageMatcher, so only their position tells them apart;
   * the DNG one must stay ninth in every argument list here.
   */
  private final Provider<ImageMatcher> dngImageMatcherProvider;

  /**
   * Tenth in argument order. Swapping it with the DNG matcher would still compile but would hand
   * each matcher to the wrong constructor slot.
   */
  private final Provider<ImageMatcher> zslImageMatcherProvider;

  private final Provider<SchedulerProvider> schedulersProvider;

  private final Provider<HandlerProvider> handlersProvider;

  public AuxCameraControllerFactory(Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<AuxCameraStore> auxCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureRequestFactory> captureRequestFactoryProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PipelineController> pipelineControllerProvider,
      Provider<ImageMatcher> dngImageMatcherProvider,
      Provider<ImageMatcher> zslImageMatcherProvider,
      Provider<SchedulerProvider> schedulersProvider,
      Provider<HandlerProvider> handlersProvider) {
    // Each assert runs only when Java assertions are enabled. With them off, a null provider is
    // stored as is and fails with a NullPointerException at the first get().
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert auxCameraStoreProvider != null;
    this.auxCameraStoreProvider = auxCameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert captureRequestFactoryProvider != null;
    this.captureRequestFactoryProvider = captureRequestFactoryProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert pipelineControllerProvider != null;
    this.pipelineControllerProvider = pipelineControllerProvider;
    assert dngImageMatcherProvider != null;
    this.dngImageMatcherProvider = dngImageMatcherProvider;
    assert zslImageMatcherProvider != null;
    this.zslImageMatcherProvider = zslImageMatcherProvider;
    assert schedulersProvider != null;
    this.schedulersProvider = schedulersProvider;
    assert handlersProvider != null;
    this.handlersProvider = handlersProvider;
  }

  @Override
  public AuxPhotosolidOutput get() {
    // Providers are resolved on every call. Whether the stores and controllers are shared between
    // outputs therefore depends on how those providers are scoped, not on this factory.
    return new AuxPhotosolidOutput(
        dispatcherProvider.get(), 
        cameraStoreProvider.get(), 
        photoStoreProvider.get(), 
        auxCameraStoreProvider.get(), 
        settingsStoreProvider.get(), 
        captureRequestFactoryProvider.get(), 
        sessionStoreProvider.get(), 
        pipelineControllerProvider.get(), 
        dngImageMatcherProvider.get(), 
        zslImageMatcherProvider.get(), 
        schedulersProvider.get(), 
        handlersProvider.get());
  }

  /**
   * Static entry point with the same parameter order as the constructor; it adds no checks beyond
   * the constructor's asserts.
   */
  public static Factory<AuxPhotosolidOutput> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<AuxCameraStore> auxCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureRequestFactory> captureRequestFactoryProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PipelineController> pipelineControllerProvider,
      Provider<ImageMatcher> dngImageMatcherProvider,
      Provider<ImageMatcher> zslImageMatcherProvider,
      Provider<SchedulerProvider> schedulersProvider,
      Provider<HandlerProvider> handlersProvider) {
    return new AuxCameraControllerFactory(dispatcherProvider, cameraStoreProvider, photoStoreProvider, auxCameraStoreProvider, settingsStoreProvider, captureRequestFactoryProvider, sessionStoreProvider, pipelineControllerProvider, dngImageMatcherProvider, zslImageMatcherProvider, schedulersProvider, handlersProvider);
  }
}
