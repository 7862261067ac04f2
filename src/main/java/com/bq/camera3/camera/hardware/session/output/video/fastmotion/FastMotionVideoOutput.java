/*
 * Records fast-motion video by feeding a persistent input surface into a MediaRecorder that
 * captures fewer frames per second than it plays back, plus an optional audio recording when the
 * microphone setting is on. Calls are expected in order: start() prepares both recorders,
 * setRecorderListener() begins recording, and applyState() stops and publishes the result. The
 * recording field doubles as the prepared flag most methods check, and the orientation computed
 * while preparing is reused by supportsProfile() and createOptions(). Without audio the file is
 * announced through VideoAvailableAction; with audio, StartFastMotionMergingAction passes both
 * files on for merging.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import timber.log.Timber;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.video.MaxVideoFileSizeReachedAction;
import com.bq.camera3.camera.hardware.session.output.video.MediaRecorderErrorAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutput;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.ValueFormatter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FastMotionVideoOutput implements VideoOutput {
    /**
     * Playback frame rate of every fast-motion video; the capture rate is this divided by the
     * speed factor, so speed 4 captures 8 frames per second that play back at 32.
     */
    private static final int CAPTURE_RATE_BASE = 32;

    /**
     * Fixed output resolution; createRecorder copies it into videoSize without consulting any
     * quality setting.
     */
    public static final Size VIDEO_SIZE = CommonSettingsValues.VideoQualityValues.RES_1080P.getSize();

    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final LocationStore locationStore;
    private final RotationStore rotationStore;
    private final StorageStore storageStore;
    private final ZoomStore zoomStore;
    private final HandlerProvider handlerProvider;

    private Size videoSize;
    private int captureRate;
    /**
     * Set by setRecorderListener and finished in createOptions, so applyState relies on
     * setRecorderListener having run first.
     */
    private VideoConfig.Builder optionsBuilder;
    /**
     * Rotation passed as the orientation hint, kept so supportsProfile can compare against it and
     * createOptions can pass it on.
     */
    private int orientation;
    /**
     * Non-null means a recorder has been prepared, which isRecording() reports; only reset()
     * clears it.
     */
    private RecorderFileHolder recording;
    private Surface inputSurface;

    /**
     * Null when the microphone setting is off; applyState uses that null to choose between saving
     * directly and starting a merge.
     */
    private AudioRecorder audioRecorder;

    public FastMotionVideoOutput(Dispatcher dispatcher,
                                 CameraStore cameraStore,
                                 SettingsStore settingsStore,
                                 LocationStore locationStore,
                                 RotationStore rotationStore,
                                 StorageStore storageStore,
                                 ZoomStore zoomStore,
                                 HandlerProvider handlerProvider) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.storageStore = storageStore;
        this.zoomStore = zoomStore;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public void start(boolean continuous) throws IOException {
        // If createRecorder throws IOException, recording keeps its previous value and no new
        // audio recorder is created.
        recording = createRecorder(continuous);
        audioRecorder = createAudioRecorder();
    }

    @Override
    public void setRecorderListener(VideoConfig.Builder optionsBuilder) {
        RecorderFileHolder currentRecording = recording;
        if (currentRecording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        this.optionsBuilder = optionsBuilder;
        try {
            // If start() throws IllegalStateException, the error is reported and audio is not
            // started.
            currentRecording.recorder.start();
        } catch (IllegalStateException e) {
            // Start failures are reported as recorder errors
            Timber.e(e, "Fast Motion MediaRecorder start failed");
            dispatcher.dispatchOnUi(new MediaRecorderErrorAction(e));
            return;
        }
        if (audioRecorder != null) {
            //Audio recording starts shortly after the video recorder
            handlerProvider.getBackgroundHandler().postDelayed(this::startAudio, 100);
        }
    }

    private void startAudio() {
        audioRecorder.start();
    }

    @Override
    public void prepare2() {
        throw new UnsupportedOperationException("pause() is not available in fast motion");
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException("resume() is not available in fast motion");
    }

    @Override
    public void applyState(VideoState state) {
        RecorderFileHolder currentRecording = recording;
        if (currentRecording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }

        // Timestamp is taken before stopping, so time spent in stop() is not counted; with start
        // 1000 ms, now 21000 ms and nothing paused, the result is 20000 ms.
        long finishVideoTime = System.currentTimeMillis();
        long recordingTimeMillis = (finishVideoTime - state.startingTime - state.pausedTime);
        // If stop() throws, audio is not stopped and no action is dispatched.
        currentRecording.recorder.stop();

        if (audioRecorder != null) {
            audioRecorder.stop();
        }

        //Save video or continue with merging process if we have audio
        if (audioRecorder == null) {
            Timber.i("The fast motion video does not need post-processing. Save it");
            // Truncates to whole seconds, so 20999 ms becomes 20.
            long recordedTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(recordingTimeMillis);
            VideoSettingsValues.FastMotionSpeedValues speedValues = settingsStore.getValueOf(Settings.FastMotionSpeed.class);
            // Playback length in milliseconds: 20000 ms recorded at speed 4 gives 5000 ms,
            // matching frames captured at 8 fps played back at 32 fps.
            long duration = recordingTimeMillis/speedValues.getFastMotionSpeedValue();
            VideoConfig videoOptions = createOptions(state, (int) recordedTimeSeconds);
            dispatcher.dispatchOnUi(new VideoAvailableAction(currentRecording.file, locationStore.getLocation(), videoSize, duration, videoOptions));

        } else {
            Timber.i("The fast motion video needs post-processing. Do not save it yet");
            long recordedTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(recordingTimeMillis);
            VideoConfig videoOptions = createOptions(state, (int) recordedTimeSeconds);
            // The video file is not published here; the merge step receives the video file, the
            // audio file and the options.
            dispatcher.dispatchOnUi(new StartFastMotionMergingAction(currentRecording.file, audioRecorder.getAudioFilePath(), videoOptions));
        }
    }

    @Override
    public void reset() {
        RecorderFileHolder currentRecording = recording;
        if (currentRecording != null) {
            // Release after reset leaves this MediaRecorder unusable; clearing recording makes
            // isRecording() return false and forces createRecorder to build a new one.
            currentRecording.recorder.reset();
            currentRecording.recorder.release();
            recording = null;
            Timber.d("Fast Motion MediaRecorder released");
            // audioRecorder itself stays set; the next start() replaces it.
            if(audioRecorder != null && audioRecorder.isRecording()) {
                audioRecorder.stop();
            }
        }
    }

    @Override
    public void stop() {
        RecorderFileHolder currentRecording = recording;
        if (currentRecording != null) {
            // Only rewinds the recorder to its initial state; recording stays set, so
            // isRecording() stays true and a continuous start() can configure the same
            // MediaRecorder again.
            currentRecording.recorder.reset();
            Timber.d("Fast Motion Video MediaRecorder reset");
        }
    }

    @Override
    public void pause2() {
        RecorderFileHolder currentRecording = recording;
        if (currentRecording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        // Discards this take: the video file and, when present, the audio file are deleted,
        // ignoring delete() results.
        currentRecording.file.delete();

        if (audioRecorder != null) {
            audioRecorder.getAudioFilePath().delete();
        }
    }

    @Override
    public Surface getSurface() {
        return inputSurface;
    }

    @Override
    public boolean isRecording() {
        return recording != null;
    }

    @Override
    public boolean supportsProfile(int properties) {
        // True only when the stored orientation equals the one computed for the given properties
        // value with the same sensor orientation and facing.
        return (orientation == RotationUtil.computeOrientation(cameraStore.getCurrentCapabilities().getSensorOrientation(), properties, cameraStore.getCurrentCapabilities().isFrontFacing()));
    }

    @Override
    public Size getSize2() {
        return videoSize;
    }

    @Override
    public float getFrameRate() {
        return captureRate;
    }

    /**
     * When continuous is true, the existing recorder and persistent input surface are reused. After
     * a reset there is no recorder to reuse, and a new one is made.
     */
    private RecorderFileHolder createRecorder(boolean continuous) throws IOException {
        // The recorder is reused only when continuous and a previous holder with a recorder
        // exists; the surface is reused whenever continuous and one exists, even after reset().
        RecorderFileHolder currentRecording = recording;
        MediaRecorder recorder = continuous && currentRecording != null && (currentRecording.recorder != null) ?
                currentRecording.recorder :
                new MediaRecorder();
        inputSurface = continuous && (inputSurface != null) ?
                inputSurface :
                MediaCodec.createPersistentInputSurface();
        // MediaRecorder needs its source before the output format, and the format before encoder,
        // size and rates; prepare() must come last.
        recorder.setInputSurface(inputSurface);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        videoSize = VIDEO_SIZE;
        recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        long timeMillis = System.currentTimeMillis();
        File outputFile = new File(storageStore.getTemporalVideoFolder(), ".video" + timeMillis);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        VideoSettingsValues.FastMotionSpeedValues speedValues = settingsStore.getValueOf(Settings.FastMotionSpeed.class);
        // Integer division: speed 4 gives 8, speed 3 gives 10 instead of 10.67, and a speed of
        // zero throws ArithmeticException.
        captureRate = CAPTURE_RATE_BASE/speedValues.getFastMotionSpeedValue();
        recorder.setCaptureRate(captureRate);
        recorder.setVideoFrameRate(CAPTURE_RATE_BASE);
        recorder.setVideoEncodingBitRate(estimateBitrate(videoSize, CAPTURE_RATE_BASE));

        // The whole available space is the limit; reaching it reports
        // MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED to onRecorderInfo.
        long maxFileSize = storageStore.getInternalStorageAvailableSpaceForVideo();
        Timber.i("MediaRecorder Max file size: %sB", ValueFormatter.formatBytesShort(maxFileSize, false));
        recorder.setMaxFileSize(maxFileSize);

        orientation = RotationUtil.computeOrientation(cameraStore.getCurrentCapabilities().getSensorOrientation(), rotationStore.state().deviceOrientation, cameraStore.getCurrentCapabilities().isFrontFacing());
        recorder.setOrientationHint(orientation);

        recorder.setOnInfoListener(this::onRecorderInfo);
        recorder.setOnErrorListener(this::onRecorderError);

        // prepare() may throw IOException, which propagates out of start(); the holder is built
        // only once it succeeds.
        recorder.prepare();
        Timber.d("Fast Motion video MediaRecorder prepared");
        return new RecorderFileHolder(recorder, outputFile);
    }

    private void onRecorderInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Timber.i("MediaRecorder INFO [%d|%d]", what, extra);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            dispatcher.dispatchOnUi(new MaxVideoFileSizeReachedAction());
        }
    }

    /**
     * Every error dispatches MediaRecorderErrorAction with the numeric what code as the exception
     * message.
     */
    private void onRecorderError(MediaRecorder mediaRecorder, int what, int extra) {
        Timber.e("MediaRecorder ERROR [%d|%d]", what, extra);
        dispatcher.dispatchOnUi(new MediaRecorderErrorAction(new IllegalStateException(Integer.toString(what))));
    }

    /**
     * Returns null when the microphone setting is off; otherwise the audio recorder is prepared in
     * the temporary video folder with the same speed factor as the video.
     */
    private AudioRecorder createAudioRecorder() {
        if (isAudioEnabled()) {
            VideoSettingsValues.FastMotionSpeedValues speedValues = settingsStore.getValueOf(Settings.FastMotionSpeed.class);
            int speedFactor = speedValues.getFastMotionSpeedValue();

            AudioRecorder audioRecorder = new AudioRecorder();
            audioRecorder.prepare(storageStore.getTemporalVideoFolder(), speedFactor);
            Timber.d("Fast motion AudioRecorder created");
            return audioRecorder;
        }

        return null;
    }

    private boolean isAudioEnabled() {
        return settingsStore.match(Settings.VideoMicrophone.class, VideoSettingsValues.VideoMicrophoneValues.ON);
    }

    /**
     * Completes the builder from setRecorderListener with the current grid, fast-motion speed and
     * zoom; applyState calls it once per stop.
     */
    private VideoConfig createOptions(VideoState state, int recordedTimeSeconds) {
        return optionsBuilder
                .withMode(RecordingMode.FAST_MOTION)
                .withBitRate(recordedTimeSeconds)
                .withGrid(settingsStore.getValueOf(Settings.Grid.class))
                .withFastMotionSpeed(settingsStore.getValueOf(Settings.FastMotionSpeed.class))
                .withZoomLimit(zoomStore.state().currentZoom)
                .withMaxDuration(orientation)
                .build();
    }
}
