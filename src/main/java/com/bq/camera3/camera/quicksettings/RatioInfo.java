package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;

import java.util.Objects;

/**
 * The camera mode, camera id and video quality that decide which video fps options are shown.
 * Two instances are equal when all three match, so a stream of them can drop repeats.
 */
class RatioInfo {

    final CameraMode cameraMode;
    final String cameraId;
    final CommonSettingsValues.VideoQualityValues videoQuality;

    RatioInfo(CameraMode cameraMode, String cameraId, CommonSettingsValues.VideoQualityValues videoQuality) {
        this.cameraMode = cameraMode;
        this.cameraId = cameraId;
        this.videoQuality = videoQuality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RatioInfo)) return false;
        RatioInfo that = (RatioInfo) o;
        return cameraMode == that.cameraMode
                && Objects.equals(cameraId, that.cameraId)
                && videoQuality == that.videoQuality;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cameraMode, cameraId, videoQuality);
    }

    @Override
    public String toString() {
        return "RatioInfo{cameraMode=" + cameraMode + ", cameraId=" + cameraId + ", videoQuality=" + videoQuality + '}';
    }
}
