/*
 * Dagger factory for ChainedSettingsInterceptor that hands it three lenses, HDR and rear and front
 * resolution, each wrapped as a Lazy, so no lens is obtained from its provider until the
 * interceptor first asks for it. Each get builds a new interceptor with new Lazy wrappers.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.settings.lenses.CameraResolutionFrontLens;
import com.bq.camera3.camera.settings.lenses.CameraResolutionRearLens;
import com.bq.camera3.camera.settings.lenses.HdrLens;

import javax.inject.Provider;

public final class ChainedSettingsInterceptor_Factory implements Factory<ChainedSettingsInterceptor> {
  private final Provider<HdrLens> hdrLensLazyProvider;
  private final Provider<CameraResolutionRearLens> cameraResolutionRearLensProvider;
  private final Provider<CameraResolutionFrontLens> cameraResolutionFrontLensProvider;

  public ChainedSettingsInterceptor_Factory(Provider<HdrLens> hdrLensLazyProvider,
      Provider<CameraResolutionRearLens> cameraResolutionRearLensProvider,
      Provider<CameraResolutionFrontLens> cameraResolutionFrontLensProvider) {
    this.hdrLensLazyProvider = hdrLensLazyProvider;
    this.cameraResolutionRearLensProvider = cameraResolutionRearLensProvider;
    this.cameraResolutionFrontLensProvider = cameraResolutionFrontLensProvider;
  }

  @Override
  public ChainedSettingsInterceptor get() {
    // DoubleCheck.lazy calls its provider at most once and caches the result, so repeated get
    // calls on the same Lazy return the same lens object.
    return new ChainedSettingsInterceptor(DoubleCheck.lazy(hdrLensLazyProvider), DoubleCheck.lazy(cameraResolutionRearLensProvider), DoubleCheck.lazy(cameraResolutionFrontLensProvider));
  }

  /**
   * create only stores the providers; nothing is resolved until get.
   */
  public static Factory<ChainedSettingsInterceptor> create(Provider<HdrLens> hdrLensLazyProvider,
      Provider<CameraResolutionRearLens> cameraResolutionRearLensProvider,
      Provider<CameraResolutionFrontLens> cameraResolutionFrontLensProvider) {
    return new ChainedSettingsInterceptor_Factory(hdrLensLazyProvider, cameraResolutionRearLensProvider, cameraResolutionFrontLensProvider);
  }
}
