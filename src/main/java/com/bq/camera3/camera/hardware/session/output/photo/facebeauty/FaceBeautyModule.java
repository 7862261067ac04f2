/*
 * Binds the FaceBeautyProcessor interface to the injected FaceBeautyProcessorImpl for Dagger
 * consumers.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import dagger.Module;
import dagger.Provides;

@Module
public class FaceBeautyModule {

    @Provides
    FaceBeautyProcessor provideFaceBeautyProcessor(FaceBeautyProcessorImpl processor) {
        return processor;
    }

}
