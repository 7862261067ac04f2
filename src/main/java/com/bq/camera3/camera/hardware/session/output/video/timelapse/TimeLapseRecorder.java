/*
 * Records a time-lapse video through MediaRecorder, fed by a persistent input surface that the
 * camera session draws into. start(reuse) configures and prepares a recorder that writes to a
 * hidden, timestamped file in the temporary video folder. setRecorderListener stores the
 * record-info builder and starts recording, prepare2 and release pause and resume, and applyState
 * stops the recorder and dispatches the finished video with its metadata. stop resets the recorder
 * so that a later start(true) can configure the same object again, while reset releases it.
 * Recorder info and error callbacks become dispatcher actions on the UI thread.
 */
package com.bq.camera3.camera.hardware.session.output.video.timelapse;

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
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.ValueFormatter;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TimeLapseRecorder implements VideoOutput {

    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final RotationStore rotationStore;
    private final LocationStore locationStore;
    private final StorageStore storageStore;
    private final ZoomStore zoomStore;
    /**
     * Recorder and its output file. It is null until start and after reset, and every method that
     * throws here requires it.
     */
    private RecorderFileHolder recording;
    private VideoConfig.Builder recordInfoBuilder;
    private Size videoSize;
    /**
     * Persistent surface, kept across recorders when start is called with reuse, so the camera's
     * output target stays the same.
     */
    private Surface inputSurface;
    /**
     * Time-lapse setting read when the recorder was made; getFrameRate returns it rather than the
     * fixed 30 fps output rate.
     */
    private float frameInterval;
    /**
     * Orientation hint the current recorder was prepared with; supportsProfile compares against
     * it.
     */
    private int orientation;

    public TimeLapseRecorder(Dispatcher dispatcher, CameraStore cameraStore,
                             SettingsStore settingsStore, RotationStore rotationStore, LocationStore locationStore, StorageStore storageStore, ZoomStore zoomStore) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.locationStore = locationStore;
        this.storageStore = storageStore;
        this.zoomStore = zoomStore;
    }

    @Override
    public void start(boolean reuse) throws IOException {
        // With reuse true, the current recorder is reused; after a reset a new one is made.
        recording = createRecorder(reuse);
    }

    /**
     * Keeps the builder for buildRecordInfo, so this must be called before applyState, or
     * buildRecordInfo has no builder to fill.
     */
    @Override
    public void setRecorderListener(VideoConfig.Builder recordInfoBuilder) {
        if (recording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        this.recordInfoBuilder = recordInfoBuilder;
        // Starting the recorder here means the listener must be set after start(reuse) has
        // prepared it. A start on a recorder in the wrong state is reported as a recorder error.
        try {
            recording.recorder.start();
        } catch (IllegalStateException e) {
            Timber.e(e, "Time Lapse MediaRecorder start failed");
            dispatcher.dispatchOnUi(new MediaRecorderErrorAction(e));
        }
    }

    /**
     * Pauses the running recorder; release resumes it.
     */
    @Override
    public void prepare2() {
        if (recording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        recording.recorder.pause();
    }

    /**
     * Resumes a recorder paused by prepare2.
     */
    @Override
    public void release() {
        if (recording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }
        recording.recorder.resume();
    }

    @Override
    public void applyState(VideoState videoState) {
        if (recording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }

        // Active time leaves out paused time. A recording started 10000 ms ago with 2000 ms paused
        // gives 8000 ms, which is passed on as 8 seconds.
        long durationMillis = System.currentTimeMillis() - videoState.startingTime - videoState.pausedTime;
        // Stopping before the dispatch finalizes the file that the action points to.
        recording.recorder.stop();
        int numFrames = (int) (durationMillis * (Float) settingsStore.getValueOf(Settings.TimeLapseFrameInterval.class) / 30f);
        dispatcher.dispatchOnUi(
                new VideoAvailableAction(recording.file, locationStore.getLocation(), videoSize, numFrames, buildRecordInfo(videoState, (int) TimeUnit.MILLISECONDS.toSeconds(durationMillis))));
    }

    @Override
    public void reset() {
        // Resets and releases the recorder, then drops the holder, so the next start builds a new
        // MediaRecorder even with reuse true.
        if (recording != null) {
            recording.recorder.reset();
            recording.recorder.release();
            recording = null;
            Timber.d("Time Lapse MediaRecorder released");
        }
    }

    @Override
    public void stop() {
        // Returns the recorder to its initial state but keeps the holder, so start(true) can
        // configure the same object again and isRecording stays true.
        if (recording != null) {
            recording.recorder.reset();
            Timber.d("Time Lapse MediaRecorder reset");
        }
    }

    @Override
    public void pause2() {
        if (recording == null) {
            throw new IllegalStateException("Call prepare() before calling this method.");
        }

        // Deletes the temporary output file of the current recording.
        recording.file.delete();
    }

    @Override
    public Surface getSurface() {
        return inputSurface;
    }

    /**
     * Reports only that a recorder holder exists, not that MediaRecorder is capturing.
     */
    @Override
    public boolean isRecording() {
        return recording != null;
    }

    @Override
    public boolean supportsProfile(int rotation) {
        // True only when the given rotation yields the same orientation hint the recorder was
        // prepared with.
        return orientation == RotationUtil.getOrientationHint(cameraStore.getCurrentCapabilities().isFrontCamera(), rotation,
                cameraStore.getCurrentCapabilities().getSensorOrientation());
    }

    @Override
    public Size getSize2() {
        return videoSize;
    }

    @Override
    public float getFrameRate() {
        return frameInterval;
    }

    private RecorderFileHolder createRecorder(boolean reuse) throws IOException {
        // With reuse, the existing recorder is configured again; MediaRecorder accepts this only
        // in its initial state, as left by stop.
        final MediaRecorder recorder = reuse && recording != null && recording.recorder != null ? recording.recorder : new MediaRecorder();
        // A persistent surface outlives any one recorder, so it is created once and then shared
        // for as long as reuse is requested.
        inputSurface = reuse && inputSurface != null ? inputSurface : MediaCodec.createPersistentInputSurface();

        // MediaRecorder needs the video source before the output format, and the format before the
        // encoder, size and output file; prepare comes last.
        recorder.setInputSurface(inputSurface);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // The size comes from the front or rear quality setting, matching the current camera.
        if (cameraStore.getCurrentCapabilities().isFrontCamera()) {
            videoSize = ((CommonSettingsValues.VideoQualityValues) settingsStore.getValueOf(Settings.VideoFrontQuality.class)).getSize();
        } else {
            videoSize = ((CommonSettingsValues.VideoQualityValues) settingsStore.getValueOf(Settings.VideoRearQuality.class)).getSize();
        }
        recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());

        final long now = System.currentTimeMillis();
        // A dot-prefixed name with a timestamp keeps the file hidden and distinct for each
        // recording.
        final File temporalVideoFile = new File(storageStore.getTemporalVideoFolder(), ".video" + now);
        recorder.setOutputFile(temporalVideoFile.getAbsolutePath());

        // The time-lapse setting is used as the capture rate, while the output plays at a fixed 30
        // fps.
        frameInterval = (Float) settingsStore.getValueOf(Settings.TimeLapseFrameInterval.class);
        recorder.setCaptureRate(frameInterval);
        recorder.setVideoFrameRate(30); // standard 24, 25 or 30 fps
        recorder.setVideoEncodingBitRate(estimateBitrate(videoSize, 30));
        // The file may grow to all the internal space the store reports as available; reaching
        // that size triggers onInfo.
        final long maxFileSize = storageStore.getInternalStorageAvailableSpaceForVideo();
        Timber.i("MediaRecorder Max file size: %sB", ValueFormatter.formatBytesShort(maxFileSize, false));
        recorder.setMaxFileSize(maxFileSize);
        // Kept in a field for supportsProfile and the record info.
        orientation = RotationUtil
                .getOrientationHint(cameraStore.getCurrentCapabilities().isFrontCamera(), rotationStore.state().rotation,
                        cameraStore.getCurrentCapabilities().getSensorOrientation());
        recorder.setOrientationHint(orientation);
        recorder.setOnInfoListener(this::onInfo);
        recorder.setOnErrorListener(this::onError);

        // If the configuration cannot be used, prepare throws an IOException to the caller of
        // start.
        recorder.prepare();
        Timber.d("Time Lapse MediaRecorder prepared");

        return new RecorderFileHolder(recorder, temporalVideoFile);
    }

    private void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Timber.i("MediaRecorder INFO [%d|%d]", what, extra);
        // MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
        if (what == 801) {
            dispatcher.dispatchOnUi(new MaxVideoFileSizeReachedAction());
        }
    }

    /**
     * Any recorder error code is wrapped in an exception and reported as a
     * MediaRecorderErrorAction on the UI thread.
     */
    private void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Timber.e("MediaRecorder ERROR [%d|%d]", what, extra);
        dispatcher.dispatchOnUi(new MediaRecorderErrorAction(new IllegalStateException(Integer.toString(what))));
    }

    /**
     * Reads the interval setting again rather than using the cached field, and completes the
     * builder stored by setRecorderListener. Here numFrames receives the active duration in
     * seconds from applyState.
     */
    private VideoConfig buildRecordInfo(VideoState finishState, int numFrames) {
        float frameInterval = (Float) settingsStore.getValueOf(Settings.TimeLapseFrameInterval.class);
        int bitrate = (int) (numFrames * frameInterval / 30f);
        return recordInfoBuilder
                .withMode(RecordingMode.TIME_LAPSE)
                .withBitRate(bitrate)
                .withTimelapseInterval(frameInterval)
                .withGrid(settingsStore.getValueOf(Settings.Grid.class))
                .withOrientation(bitrate * 30)
                .withZoomLimit(zoomStore.state().currentZoom)
                .withMaxDuration(orientation)
                .build();
    }

}
