/*
 * Dagger module that adds every lens to one multibound set of SupportLens<?>, so a consumer can
 * receive all lenses together without naming each class. Each @Binds method maps a concrete lens
 * to the interface. @IntoSet adds it to the set instead of making it the only SupportLens binding.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoSet;

@Module
public abstract class LensModule {

    @Binds
    @IntoSet
    abstract SupportLens<?> provideCameraFormatFrontLens(CameraFormatFrontLens cameraFormatFrontLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideCameraFormatRearLens(CameraFormatRearLens cameraFormatRearLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideCameraResolutionFrontLens(CameraResolutionFrontLens cameraResolutionFrontLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideCameraResolutionRearLens(CameraResolutionRearLens cameraResolutionRearLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideFlashLens(FlashLens flashLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideHdrLens(HdrLens hdrLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideJpegFormatLens(JpegFormatLens jpegFormatLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideVideoFpsLens(VideoFpsLens videoFpsLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideVideoFrontQualityLens(VideoFrontQualityLens videoFrontQualityLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideVideoRearQualityLens(VideoRearQualityLens videoRearQualityLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideVideoStabilizerLens(VideoStabilizerLens videoStabilizerLens);

    @Binds
    @IntoSet
    abstract SupportLens<?> provideVideoTorchLens(VideoTorchLens videoTorchLens);

}
