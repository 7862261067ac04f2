/*
 * Records slow-motion video with a MediaRecorder that captures at the configured fps and encodes
 * at 30 fps. start() builds and prepares the recorder and stores it with its output file in
 * session; the other recorder methods throw IllegalStateException without that session. The
 * expected order is start(), then setRecorderListener() to keep the config Builder and start
 * recording, optionally prepare2() and release() to pause and resume, then applyState() to stop
 * and publish a VideoAvailableAction, and reset() to free the recorder. Recorder info, errors and
 * prepare failures become actions on the UI dispatcher.
 */
package com.bq.camera3.camera.hardware.session.output.video.slowmotion;

import android.media.MediaRecorder;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.ReopenCameraAction;
import com.bq.camera3.camera.hardware.session.output.video.MaxVideoFileSizeReachedAction;
import com.bq.camera3.camera.hardware.session.output.video.MediaRecorderErrorAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutput;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.ValueFormatter;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Video output implementation backed by a {@link android.media.MediaRecorder}.
 */
public class SlowMotionOutput implements VideoOutput {

    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final StorageStore storageStore;
    private final LocationStore locationStore;
    private int orientation;

    /**
     * Null until start() prepares the recorder, and again after reset(); every state check below
     * tests this field.
     */
    private VideoOutput.RecorderFileHolder session;
    /**
     * Set in setRecorderListener() and finished by buildConfig() in applyState(), so applyState()
     * must come after setRecorderListener().
     */
    private VideoConfig.Builder pendingOutput;
    private int fps;
    private Size size;

    public SlowMotionOutput(Dispatcher dispatcher, CameraStore cameraStore, SettingsStore settingsStore, RotationStore rotationStore,
                            StorageStore storageStore, LocationStore locationStore) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.storageStore = storageStore;
        this.locationStore = locationStore;
    }

    @Override
    public void start(boolean hasAudio) {
        MediaRecorder recorder = new MediaRecorder();

        // fps is read first because the audio sample rate and the video size both depend on it.
        this.fps = settingsStore.<VideoSettingsValues.VideoFpsValues>getValueOf(CaptureSettings.VideoFps.class).getFpsValue();
        // Audio is configured only when the microphone setting is ON; MediaRecorder needs sources,
        // then the output format, then encoders, in that order.
        if (hasAudio()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }

        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        if (hasAudio()) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        if (hasAudio()) {
            // Divides the sample rate by the slow-down factor fps/30 using integer division: at
            // 120 fps 48000 / 4 = 12000 Hz, at 60 fps 24000 Hz; an fps below 30 gives a divisor of
            // 0 and throws ArithmeticException.
            recorder.setAudioSamplingRate(48000 / (fps / 30));
            recorder.setAudioEncodingBitRate(192000);
            recorder.setAudioChannels(2);
        }

        // The size is looked up by the fps value and kept for getSize2() and the
        // VideoAvailableAction.
        size = cameraStore.getCurrentCapabilities().getSlowMotionVideoSizes().get(fps);
        recorder.setVideoSize(size.getWidth(), size.getHeight());

        long timestamp = System.currentTimeMillis();
        // The file is kept in session so applyState() can publish it and pause2() can delete it.
        File file = new File(storageStore.getTemporalVideoFolder(), ".video" + timestamp);
        recorder.setOutputFile(file.getAbsolutePath());

        // Capturing at fps while encoding at 30 fps stretches time by fps/30: one second filmed at
        // 120 fps plays for four seconds.
        recorder.setCaptureRate(fps);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(estimateBitrate(size, 30));

        final long freeSpace = storageStore.getInternalStorageAvailableSpaceForVideo();
        Timber.i("MediaRecorder Max file size: %sB", ValueFormatter.formatBytesShort(freeSpace, false));
        // Reaching this cap fires MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, which onInfo turns
        // into a MaxVideoFileSizeReachedAction.
        recorder.setMaxFileSize(freeSpace);

        this.orientation = RotationUtil.getOrientationHint(cameraStore.getCurrentCapabilities().getSensorOrientation(),
                rotationStore.state().rotation, cameraStore.getCurrentCapabilities().getLensFacing());
        recorder.setOrientationHint(orientation);

        recorder.setOnInfoListener((mr, what, extra) -> onInfo(mr, what, extra));
        recorder.setOnErrorListener((mr, what, extra) -> onError(mr, what, extra));
        try {
            // On success session is set, enabling the other methods; on IOException session stays
            // null, so isRecording() is false, and a camera reopen is requested.
            recorder.prepare();
            Timber.d("Slow Motion MediaRecorder prepared");
            session = new VideoOutput.RecorderFileHolder(recorder, file);
        } catch (IOException e) {
            Timber.e(e.getMessage() + " Probably codex issue. Reopen camera");
            dispatcher.dispatchOnUi(new ReopenCameraAction());
        }
    }

    private void onInfo(MediaRecorder mr, int what, int extra) {
        Timber.i("MediaRecorder INFO [%d|%d]", what, extra);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            dispatcher.dispatchOnUi(new MaxVideoFileSizeReachedAction());
        }
    }

    private void onError(MediaRecorder mr, int what, int extra) {
        Timber.e("MediaRecorder ERROR [%d|%d]", what, extra);
        dispatcher.dispatchOnUi(new MediaRecorderErrorAction(new IllegalStateException(Integer.toString(what))));
    }

    @Override
    public void setRecorderListener(VideoConfig.Builder output) {
        if (session == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        pendingOutput = output;
        try {
            // An IllegalStateException from start() is reported as a recorder error.
            session.recorder.start();
        } catch (IllegalStateException e) {
            Timber.e(e, "Slow Motion MediaRecorder start failed");
            dispatcher.dispatchOnUi(new MediaRecorderErrorAction(e));
        }
    }

    @Override
    public void prepare2() {
        if (session == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        session.recorder.pause();
    }

    @Override
    public void release() {
        if (session == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        session.recorder.resume();
    }

    @Override
    public void applyState(VideoState output) {
        if (session == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        long duration = System.currentTimeMillis() - output.startingTime - output.pausedTime;
        session.recorder.stop();
        int framePostProduction = settingsStore.<VideoSettingsValues.VideoFpsValues>getValueOf(CaptureSettings.VideoFps.class).getFpsValue();
        int frameCount = (int) (duration * framePostProduction / 30);
        dispatcher.dispatchOnUi(new VideoAvailableAction(session.file, locationStore.getLocation(), size, frameCount,
                buildConfig(output, (int) TimeUnit.MILLISECONDS.toSeconds(duration))));

        // The camera is reopened only when the device profile asks for it and the capture rate is
        // at least the FPS120 value.
        if (DeviceUtils.getDeviceProfile().slowMotion.reopenCameraAfterRecording
                && fps >= VideoSettingsValues.VideoFpsValues.FPS120.getFpsValue()) {
            dispatcher.dispatchOnUi(new ReopenCameraAction());
        }
    }

    @Override
    public void reset() {
        if (session != null) {
            session.recorder.reset();
            session.recorder.release();
            session = null;
            Timber.d("Slow Motion MediaRecorder released");
        }
    }

    @Override
    public void stop() {
        Timber.w("Reset should not be used in Slow Motion");
    }

    @Override
    public void pause2() {
        if (session == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        session.file.delete();
    }

    @Override
    public Surface getSurface() {
        if (session != null) {
            return session.recorder.getSurface();
        } else {
            return null;
        }
    }

    @Override
    public boolean isRecording() {
        return session != null;
    }

    @Override
    public boolean supportsProfile(int profile) {
        // Test orientation for recording.
        return this.orientation == RotationUtil.getOrientationHint(cameraStore.getCurrentCapabilities().getSensorOrientation(),
                profile, cameraStore.getCurrentCapabilities().getLensFacing());
    }

    @Override
    public Size getSize2() {
        return size;
    }

    @Override
    public float getFrameRate() {
        return fps;
    }

    private boolean hasAudio() {
        return settingsStore.match(Settings.VideoMicrophone.class, VideoSettingsValues.VideoMicrophoneValues.ON);
    }

    /**
     * Finishes the Builder kept by setRecorderListener(): sets mode SLOW_MOTION, grid and fps from
     * settings and zoomLimit 1, and passes seconds * fps / 30 to withBitRate, e.g. 10 s at 120 fps
     * gives 40.
     */
    private VideoConfig buildConfig(VideoState output, int seconds) {
        int bitrate = (seconds * settingsStore.<VideoSettingsValues.VideoFpsValues>getValueOf(CaptureSettings.VideoFps.class).getFpsValue()) / 30;
        return pendingOutput.withMode(RecordingMode.SLOW_MOTION).withBitRate(bitrate)
                .withGrid(settingsStore.<CommonSettingsValues.GridValues>getValueOf(Settings.Grid.class))
                .withFps(settingsStore.<VideoSettingsValues.VideoFpsValues>getValueOf(CaptureSettings.VideoFps.class)).withZoomLimit(1).withMaxDuration(this.orientation).build();
    }
}
