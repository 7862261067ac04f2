/*
 * Accepts a video quality when the capabilities stored under key "1" list frame rate ranges for
 * its size. The default is always RES_1080P, returned without a support check.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;

public class VideoFrontQualityLens implements SupportLens<CommonSettingsValues.VideoQualityValues> {

    private final CameraStore cameraStore;

    public VideoFrontQualityLens(CameraStore cameraStore) {
        this.cameraStore = cameraStore;
    }

    @Override
    public boolean supports(CommonSettingsValues.VideoQualityValues value) {
        if (cameraStore.state().capabilities.isEmpty()) {
            return true;
        }

        // Looks up key "1" directly, not the current camera, so the answer does not change when
        // the active camera does.
        return cameraStore.state().capabilities.get("1").getFpsRangesBySize().containsKey(value.getSize());
    }

    @Override
    public CommonSettingsValues.VideoQualityValues defaultFilteredValue() {
        return CommonSettingsValues.VideoQualityValues.RES_1080P;
    }

}
