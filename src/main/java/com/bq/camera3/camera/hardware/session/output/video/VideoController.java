/*
 * Declares the operations VideoStore uses to drive recording. Most methods take the current
 * VideoState and return a VideoState, which the store usually publishes with setState. The rest
 * report recorder flags, frame size, fps and the Surface, or release and resume the output.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;

public interface VideoController {

    VideoState startState(VideoState currentState);
    VideoState stopRecording(VideoState currentState);

    VideoState resetRecorder(VideoState currentState);
    VideoState pauseRecording(VideoState currentState);
    VideoState resumeRecording(VideoState originalState);

    VideoState onRecorderError(VideoState currentState);
    VideoState onMaxFileSizeReached(VideoState currentState);

    boolean isHfrEnabled();

    boolean isStabilizerEnabled();

    boolean isRecording();

    VideoState recreateOnPrefChange(VideoState currentState);

    boolean isRecreating(VideoState currentState);

    VideoState switchCamera(VideoState currentState);

    VideoState recreateRecorder(VideoState currentState);

    VideoState takeSnapshot(VideoState currentState, TakeSnapshotAction action);

    VideoState changeStatus(VideoState currentState, VideoState.SnapshotStatus status);

    VideoState withError(VideoState originalState, Throwable error);

    VideoState withTriggerSource(VideoState originalState, HardwareKey triggerSource);

    VideoState withRecordingFlag(VideoState originalState, boolean isRecordingForSetup);

    /**
     * VideoStore passes the device rotation value here, and recreates the slow motion recorder
     * when this returns false while recording is IDLE.
     */
    boolean supportsFps(int capturedFormat);

    void releaseOutput();
    void resumeOutput();

    Size getFrameSize();

    Surface getSurface();

    float getFps();
}
