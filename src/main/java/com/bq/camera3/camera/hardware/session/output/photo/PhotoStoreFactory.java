/*
 * Builds a PhotoOutput by pulling one instance from each of nineteen providers and passing them to
 * its constructor. The HDR capture-type map is passed as a lazy handle instead of a built map. The
 * static create method and the constructor take the same providers in the same order and only
 * store them; no provider is touched until get() runs. Each field feeds exactly one PhotoOutput
 * constructor argument, so adding a dependency means changing the field list, both parameter lists
 * and the get() call together.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import android.app.Application;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoSession;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.codescanner.CodeScanner;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import java.util.Map;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory that builds a new PhotoOutput on every get() call, because nothing here caches
 * the result.
 */
public final class PhotoStoreFactory implements Factory<PhotoOutput> {
  private final Provider<Application> application;

  private final Provider<Dispatcher> dispatcher;

  private final Provider<SessionStore> sessionStore;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<ThreeAStore> threeAStore;

  private final Provider<LocationStore> locationStore;

  private final Provider<RotationStore> rotationStore;

  private final Provider<PrecaptureController> precaptureControllerProvider;

  private final Provider<ZoomStore> zoomStore;

  private final Provider<BatteryStore> batteryStore;

  private final Provider<MicrovideoSession> microvideoProvider;

  /**
   * The three ImageMatcher providers are passed to the constructor by position, so their order has
   * to match the PhotoOutput constructor's parameter order.
   */
  private final Provider<ImageMatcher> photoProvider1;

  private final Provider<ImageMatcher> photoProvider2;

  private final Provider<ImageMatcher> photoProvider3;

  private final Provider<PreviewRenderer> openGlProvider;

  /**
   * PhotoStoreFactory2 also takes a CodeScanner provider. Whether the two stores share one scanner
   * depends on how that provider is scoped, not on this factory.
   */
  private final Provider<CodeScanner> codeScannerProvider;

  private final Provider<HandlerProvider> cameraEventsProvider;

  /**
   * Unlike the other providers, this one is never called by get() directly. It is wrapped in
   * DoubleCheck.lazy, so the map is built only when PhotoOutput first asks the Lazy for it and is
   * then reused by that same PhotoOutput.
   */
  private final Provider<Map<CaptureType, PhotoCaptureSession>> hdrMapProvider;

  /**
   * Keeps references only, so no dependency is built until the first get().
   */
  public PhotoStoreFactory(
      Provider<Application> application,
      Provider<Dispatcher> dispatcher,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<LocationStore> locationStore,
      Provider<RotationStore> rotationStore,
      Provider<PrecaptureController> precaptureControllerProvider,
      Provider<ZoomStore> zoomStore,
      Provider<BatteryStore> batteryStore,
      Provider<MicrovideoSession> microvideoProvider,
      Provider<ImageMatcher> photoProvider1,
      Provider<ImageMatcher> photoProvider2,
      Provider<ImageMatcher> photoProvider3,
      Provider<PreviewRenderer> openGlProvider,
      Provider<CodeScanner> codeScannerProvider,
      Provider<HandlerProvider> cameraEventsProvider,
      Provider<Map<CaptureType, PhotoCaptureSession>> hdrMapProvider) {
    // Assertions are off unless the runtime enables them. In a normal run a null provider is
    // stored silently and fails with NullPointerException only when get() dereferences it.
    assert application != null;
    this.application = application;
    assert dispatcher != null;
    this.dispatcher = dispatcher;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert threeAStore != null;
    this.threeAStore = threeAStore;
    assert locationStore != null;
    this.locationStore = locationStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert precaptureControllerProvider != null;
    this.precaptureControllerProvider = precaptureControllerProvider;
    assert zoomStore != null;
    this.zoomStore = zoomStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
    assert microvideoProvider != null;
    this.microvideoProvider = microvideoProvider;
    assert photoProvider1 != null;
    this.photoProvider1 = photoProvider1;
    assert photoProvider2 != null;
    this.photoProvider2 = photoProvider2;
    assert photoProvider3 != null;
    this.photoProvider3 = photoProvider3;
    assert openGlProvider != null;
    this.openGlProvider = openGlProvider;
    assert codeScannerProvider != null;
    this.codeScannerProvider = codeScannerProvider;
    assert cameraEventsProvider != null;
    this.cameraEventsProvider = cameraEventsProvider;
    assert hdrMapProvider != null;
    this.hdrMapProvider = hdrMapProvider;
  }

  /**
   * Calls each provider once, in argument order, and creates a fresh PhotoOutput every time.
   */
  @Override
  public PhotoOutput get() {
    // If any provider throws, the ones later in this list are never called and no PhotoOutput is
    // created, though earlier providers may already have built their instances. Whether the stores
    // and dispatcher are shared between PhotoOutputs depends on those providers' scopes, not on
    // this factory.
    return new PhotoOutput(
        application.get(),
        dispatcher.get(),
        sessionStore.get(),
        cameraStore.get(),
        settingsStore.get(),
        threeAStore.get(),
        locationStore.get(),
        rotationStore.get(),
        precaptureControllerProvider.get(),
        zoomStore.get(),
        batteryStore.get(),
        microvideoProvider.get(),
        photoProvider1.get(),
        photoProvider2.get(),
        photoProvider3.get(),
        openGlProvider.get(),
        codeScannerProvider.get(),
        cameraEventsProvider.get(),
        DoubleCheck.lazy(hdrMapProvider));
  }

  /**
   * Only wraps the providers in a new factory. It creates no PhotoOutput and calls no provider.
   */
  public static Factory<PhotoOutput> create(
      Provider<Application> application,
      Provider<Dispatcher> dispatcher,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<LocationStore> locationStore,
      Provider<RotationStore> rotationStore,
      Provider<PrecaptureController> precaptureControllerProvider,
      Provider<ZoomStore> zoomStore,
      Provider<BatteryStore> batteryStore,
      Provider<MicrovideoSession> microvideoProvider,
      Provider<ImageMatcher> photoProvider1,
      Provider<ImageMatcher> photoProvider2,
      Provider<ImageMatcher> photoProvider3,
      Provider<PreviewRenderer> openGlProvider,
      Provider<CodeScanner> codeScannerProvider,
      Provider<HandlerProvider> cameraEventsProvider,
      Provider<Map<CaptureType, PhotoCaptureSession>> hdrMapProvider) {
    return new PhotoStoreFactory(
        application,
        dispatcher,
        sessionStore,
        cameraStore,
        settingsStore,
        threeAStore,
        locationStore,
        rotationStore,
        precaptureControllerProvider,
        zoomStore,
        batteryStore,
        microvideoProvider,
        photoProvider1,
        photoProvider2,
        photoProvider3,
        openGlProvider,
        codeScannerProvider,
        cameraEventsProvider,
        hdrMapProvider);
  }
}
