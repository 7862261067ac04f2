/*
 * Builds DefaultPreviewController for Dagger. get() resolves most dependencies from their
 * providers at call time and passes them in constructor order. PhotoStore and ThreeAStore are not
 * resolved here; they are wrapped with DoubleCheck.lazy, so the controller fetches each on first
 * use and reuses that instance. Every get() call constructs a new controller, and create() is a
 * static shortcut to the constructor.
 */
package com.bq.camera3.camera.preview;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.preview.PreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

public final class DefaultPreviewControllerFactory implements Factory<DefaultPreviewController> {
  private final Provider<PreviewRequestBuilder> previewProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  /**
   * Both this and zslResultListenerProvider have type ImageMatcher, so only argument position
   * keeps them apart; swapping them would swap which matcher the controller treats as
   * resultListener.
   */
  private final Provider<ImageMatcher> captureResultListenerProvider;

  private final Provider<ImageMatcher> zslResultListenerProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;
  
  /**
   * Kept as a Provider; it is only wrapped lazily inside get() and never resolved here.
   */
  private final Provider<PhotoStore> photoStoreProvider;
  
  private final Provider<DualCameraStore> dualCameraStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<HandlerProvider> backgroundHandlerProvider;

  public DefaultPreviewControllerFactory(
          Provider<PreviewRequestBuilder> previewProvider,
          Provider<SessionStore> sessionStoreProvider,
          Provider<CameraStore> cameraStoreProvider,
          Provider<ImageMatcher> captureResultListenerProvider,
          Provider<ImageMatcher> zslResultListenerProvider,
          Provider<SettingsStore> settingsStoreProvider,
          Provider<VideoStore> videoStoreProvider, Provider<PhotoStore> photoStoreProvider,
          Provider<DualCameraStore> dualCameraStoreProvider,
          Provider<ThreeAStore> threeAStoreProvider, Provider<Dispatcher> dispatcherProvider, Provider<HandlerProvider> backgroundHandlerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails with a NullPointerException on the first get().
    assert previewProvider != null;
    this.previewProvider = previewProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert captureResultListenerProvider != null;
    this.captureResultListenerProvider = captureResultListenerProvider;
    assert zslResultListenerProvider != null;
    this.zslResultListenerProvider = zslResultListenerProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert backgroundHandlerProvider != null;
    this.backgroundHandlerProvider = backgroundHandlerProvider;
  }

  @Override
  public DefaultPreviewController get() {
    // Arguments are evaluated left to right and must match DefaultPreviewController's parameter
    // order exactly, with the capture matcher before the ZSL matcher.
    return new DefaultPreviewController(
            previewProvider.get(),
            sessionStoreProvider.get(),
            cameraStoreProvider.get(),
            captureResultListenerProvider.get(),
            zslResultListenerProvider.get(),
            settingsStoreProvider.get(),
            videoStoreProvider.get(),
            DoubleCheck.lazy(photoStoreProvider),
            dualCameraStoreProvider.get(),
            DoubleCheck.lazy(threeAStoreProvider),
            dispatcherProvider.get(),
            backgroundHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static Factory<DefaultPreviewController> create(
          Provider<PreviewRequestBuilder> previewProvider,
          Provider<SessionStore> sessionStoreProvider,
          Provider<CameraStore> cameraStoreProvider,
          Provider<ImageMatcher> captureResultListenerProvider,
          Provider<ImageMatcher> zslResultListenerProvider,
          Provider<SettingsStore> settingsStoreProvider,
          Provider<VideoStore> videoStoreProvider,
          Provider<PhotoStore> photoStoreProvider,
          Provider<DualCameraStore> dualCameraStoreProvider,
          Provider<ThreeAStore> threeAStoreProvider, Provider<Dispatcher> dispatcherProvider, Provider<HandlerProvider> backgroundHandlerProvider) {
    return new DefaultPreviewControllerFactory(
        previewProvider,
        sessionStoreProvider,
        cameraStoreProvider,
        captureResultListenerProvider,
        zslResultListenerProvider,
        settingsStoreProvider,
        videoStoreProvider,
        photoStoreProvider,
        dualCameraStoreProvider,
        threeAStoreProvider,
        dispatcherProvider,
        backgroundHandlerProvider);
  }
}
