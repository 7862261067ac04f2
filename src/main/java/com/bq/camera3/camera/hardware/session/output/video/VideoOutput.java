/*
 * Describes a video recording sink that is given a recorder listener, prepared, started, paused,
 * stopped, reset and released, and that reports the Surface the camera draws into, its size and
 * its frame rate. RecorderFileHolder pairs a MediaRecorder with the File it writes to.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.media.MediaRecorder;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;

import java.io.File;
import java.io.IOException;

public interface VideoOutput {

    void setRecorderListener(VideoConfig.Builder recorderListener);

    void prepare2();

    void applyState(VideoState state);

    Surface getSurface();

    Size getSize2();

    float getFrameRate();

    void start(boolean recordAudio) throws IOException;

    void pause2();

    void stop();

    void reset();

    void release();

    boolean supportsProfile(int profile);

    boolean isRecording();

    /**
     * Scales 10 * 1024 * 1024 by the frame's longer side over the RES_720P width and by frameRate
     * over the FPS30 value, then truncates to int. A frame whose longer side equals the 720p width
     * at the FPS30 rate gives 10485760. Doubling that side, or doubling the rate, doubles the
     * result.
     */
    default int estimateBitrate(Size size, float frameRate) {
        int width = size.getWidth();
        int height = size.getHeight();
        return (int) (Math.max(width, height)
                / (float) CommonSettingsValues.VideoQualityValues.RES_720P.getSize().getWidth()
                * (1024 * 1024 * 10) *
                (frameRate / VideoSettingsValues.VideoFpsValues.FPS30.getFpsValue()));
    }

    class RecorderFileHolder {
        public final MediaRecorder recorder;
        public final File file;

        public RecorderFileHolder(MediaRecorder recorder, File file) {
            this.recorder = recorder;
            this.file = file;
        }
    }
}
