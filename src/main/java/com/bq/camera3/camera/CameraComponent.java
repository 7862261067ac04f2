/*
 * Declares one injection method per activity or fragment type that needs camera dependencies; each
 * method takes an already-created instance and fills its fields in place, returning nothing.
 * Instances of this interface are obtained through AppComponent.newCameraComponent, which takes a
 * MainActivity.ActivityModule.
 */
package com.bq.camera3.camera;

import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.tuning.FaceBeautyTuningFragment;
import com.bq.camera3.camera.tuning.HdrWdrTuningFragment;
import com.bq.camera3.camera.tuning.LuckyShotTuningFragment;
import com.bq.camera3.camera.tuning.PhotosolidTuningFragment;
import com.bq.camera3.camera.tuning.TuningFragment;
import com.bq.camera3.camera.tuning.WdrTuningFragment;
import com.bq.camera3.common.MainActivity;

/**
 * Injects the camera dependencies
 */

public interface CameraComponent {
    void injectSettingsFragment(CameraSettingsFragment cameraSettingsFragment);

    void injectTuningListener(FaceBeautyTuningFragment faceBeautyTuningFragment);

    void injectTuningOverlay(HdrWdrTuningFragment hdrWdrTuningFragment);

    void injectTuningDialog(LuckyShotTuningFragment luckyShotTuningFragment);

    void injectTuningControls(PhotosolidTuningFragment photosolidTuningFragment);

    void injectTuningOptions(TuningFragment tuningFragment);

    void injectTuningPreview(WdrTuningFragment wdrTuningFragment);

    void injectMainActivity(MainActivity mainActivity);
}
