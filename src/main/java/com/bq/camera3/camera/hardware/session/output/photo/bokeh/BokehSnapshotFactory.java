/*
 * Builds BokehCaptureController instances from twelve providers. The constructor stores the
 * providers, and each call to get or createInstance creates a new controller by calling get once
 * on every provider, in constructor order. The static create method only wraps the constructor.
 * The last two providers share the ImageMatcher type, so their position is the only thing that
 * decides which matcher the controller receives as master and which as slave.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BokehSnapshotFactory implements Factory {
  /**
   * The field order mirrors both the constructor parameters and the createInstance arguments.
   */
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<DualCameraStore> dualCameraStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  /**
   * Supplies the BokehSnapshotRequestBuilder passed to the controller; a
   * BokehSnapshotRequestBuilderFactory can fill this role because Factory extends Provider.
   */
  private final Provider<BokehSnapshotRequestBuilder> snapshotRequestBuilderProvider;

  private final Provider<HandlerProvider> appConfigProvider;

  private final Provider<FaceBeautyProcessor> faceBeautyOutputProvider;

  /**
   * Has the same type as the next field, so the position in the constructor, not the type, decides
   * which matcher the controller treats as master.
   */
  private final Provider<ImageMatcher> masterPreviewOutputProvider;

  /**
   * Passed last to the controller; swapping it with the master provider would still compile.
   */
  private final Provider<ImageMatcher> slavePreviewOutputProvider;

  /**
   * Returns a raw Object because the class implements the raw Factory type; the value is the same
   * new controller that createInstance returns.
   */
  @Override
  public Object get() {
    return createInstance();
  }

  /**
   * Each assert runs only when assertions are enabled, so otherwise a null provider is stored and
   * shows up only when createInstance calls get on it.
   */
  public BokehSnapshotFactory(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehSnapshotRequestBuilder> snapshotRequestBuilderProvider,
      Provider<HandlerProvider> appConfigProvider,
      Provider<FaceBeautyProcessor> faceBeautyOutputProvider,
      Provider<ImageMatcher> masterPreviewOutputProvider,
      Provider<ImageMatcher> slavePreviewOutputProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert snapshotRequestBuilderProvider != null;
    this.snapshotRequestBuilderProvider = snapshotRequestBuilderProvider;
    assert appConfigProvider != null;
    this.appConfigProvider = appConfigProvider;
    assert faceBeautyOutputProvider != null;
    this.faceBeautyOutputProvider = faceBeautyOutputProvider;
    assert masterPreviewOutputProvider != null;
    this.masterPreviewOutputProvider = masterPreviewOutputProvider;
    assert slavePreviewOutputProvider != null;
    this.slavePreviewOutputProvider = slavePreviewOutputProvider;
  }

  /**
   * The arguments follow the constructor parameter order; the master and slave matchers must stay
   * in this order, because exchanging them type-checks but swaps their roles.
   */
  public BokehCaptureController createInstance() {
    return new BokehCaptureController(
        dispatcherProvider.get(),
        cameraStoreProvider.get(),
        sessionStoreProvider.get(),
        dualCameraStoreProvider.get(),
        faceDetectionStoreProvider.get(),
        threeAStoreProvider.get(),
        settingsStoreProvider.get(),
        snapshotRequestBuilderProvider.get(),
        appConfigProvider.get(),
        faceBeautyOutputProvider.get(),
        masterPreviewOutputProvider.get(),
        slavePreviewOutputProvider.get()
    );
  }

  /**
   * Returns a typed Factory for BokehCaptureController backed by a new factory instance.
   */
  public static Factory<BokehCaptureController> create(
      Provider<Dispatcher> dispatcherProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehSnapshotRequestBuilder> snapshotRequestBuilderProvider,
      Provider<HandlerProvider> appConfigProvider,
      Provider<FaceBeautyProcessor> faceBeautyOutputProvider,
      Provider<ImageMatcher> masterPreviewOutputProvider,
      Provider<ImageMatcher> slavePreviewOutputProvider) {
    return new BokehSnapshotFactory(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, dualCameraStoreProvider, faceDetectionStoreProvider, threeAStoreProvider, settingsStoreProvider, snapshotRequestBuilderProvider, appConfigProvider, faceBeautyOutputProvider, masterPreviewOutputProvider, slavePreviewOutputProvider);
  }
}
