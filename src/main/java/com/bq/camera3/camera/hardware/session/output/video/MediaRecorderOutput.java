/*
 * Builds and runs an Android MediaRecorder that records H.264 video in an MPEG-4 file from a
 * persistent input surface, with AAC audio when the microphone setting is on. start() configures
 * and prepares the recorder, then stores it with its output file in holder. The other control
 * methods act on that holder: setRecorderListener starts recording, prepare2 pauses, release
 * resumes, applyState stops and dispatches the finished clip, and pause2 deletes the file. stop()
 * resets the recorder but keeps it for a later start(true), while reset() releases it and clears
 * holder. Recorder info and error callbacks become dispatcher actions on the UI thread.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import timber.log.Timber;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.ValueFormatter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaRecorderOutput implements VideoOutput {

  private final Dispatcher dispatcher;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;
  private final RotationStore rotationStore;
  private final StorageStore storageStore;
  private final LocationStore locationStore;
  private final BatteryStore batteryStore;
  private final ZoomStore zoomStore;

  /**
   * Persistent surface from MediaCodec that getSurface hands out; start(true) keeps it instead of
   * creating a new one.
   */
  private Surface inputSurface;
  private int frameRate;
  private VideoConfig.Builder sessionBuilder;
  /**
   * Counts prepare2 calls since the last start and goes into the output config.
   */
  private int pauseCount = 0;
  private Size videoSize;
  private int orientation;

  /**
   * Non-null from the end of a successful start until reset(). While it is null, every control
   * method except stop and reset throws IllegalStateException.
   */
  private RecorderFileHolder holder;

  public MediaRecorderOutput(Dispatcher dispatcher, CameraStore cameraStore,
                             SettingsStore settingsStore, RotationStore rotationStore,
                             StorageStore storageStore, LocationStore locationStore,
                             BatteryStore batteryStore,
                             ZoomStore zoomStore) {
    this.dispatcher = dispatcher;
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
    this.rotationStore = rotationStore;
    this.storageStore = storageStore;
    this.locationStore = locationStore;
    this.batteryStore = batteryStore;
    this.zoomStore = zoomStore;
  }

  @Override
  public void start(boolean restart) throws IOException {
    // sessionBuilder stays null until setRecorderListener runs, so applyState needs that call
    // after each start or buildOutputConfig dereferences null.
    pauseCount = 0;
    sessionBuilder = null;
    // The old recorder is reused only on restart while holder still exists, which is the case
    // after stop(), since stop() only resets it. After reset() holder is null, so a new
    // MediaRecorder is created.
    MediaRecorder recorder =
        (restart && holder != null && holder.recorder != null) ? holder.recorder
            : new MediaRecorder();

    // input surface
    inputSurface = (restart && inputSurface != null) ? inputSurface : MediaCodec
        .createPersistentInputSurface();
    recorder.setInputSurface(inputSurface);

    // MediaRecorder requires sources before setOutputFormat and encoders after it, which is why
    // the audio settings are split into three isAudioEnabled checks, one for each phase.
    if (isAudioEnabled()) {
      recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    }
    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

    if (isAudioEnabled()) {
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    }
    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

    if (isAudioEnabled()) {
      // Audio is 48 kHz stereo at 192000 bit/s.
      recorder.setAudioSamplingRate(48000);
      recorder.setAudioEncodingBitRate(192000);
      recorder.setAudioChannels(2);
    }

    // The front camera uses the front quality setting. A rear 4K setting falls back to the 1080p
    // size when the battery status's isNotLow() is false. Otherwise the rear setting's size is
    // used.
    if (cameraStore.getCurrentCapabilities().isFrontFacing()) {
      videoSize = settingsStore.getValueOf(Settings.VideoFrontQuality.class).getSize();
    } else if (settingsStore.match(Settings.VideoRearQuality.class,
        CommonSettingsValues.VideoQualityValues.RES_4K)
        && !batteryStore.state().status.isNotLow()) {
      videoSize = CommonSettingsValues.VideoQualityValues.RES_1080P.getSize();
    } else {
      videoSize = settingsStore.getValueOf(Settings.VideoRearQuality.class).getSize();
    }
    recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());

    long timestamp = System.currentTimeMillis();
    File videoFile = new File(storageStore.getTemporalVideoFolder(), ".video" + timestamp);
    recorder.setOutputFile(videoFile.getAbsolutePath());

    frameRate = settingsStore.getValueOf(CaptureSettings.VideoFps.class).getFpsValue();
    // Capture rate and encoded frame rate are both the fps setting, so playback speed matches
    // capture.
    int targetFps = frameRate;
    recorder.setCaptureRate(targetFps);
    recorder.setVideoFrameRate(targetFps);
    recorder
        .setVideoEncodingBitRate(estimateBitrate(videoSize, targetFps));

    // The size cap is the free space for video; when it is hit, onInfo dispatches
    // MaxVideoFileSizeReachedAction.
    long maxBytes = storageStore.getInternalStorageAvailableSpaceForVideo();
    Timber.i("MediaRecorder Max file size: %sB", ValueFormatter.formatBytesShort(maxBytes, false));
    recorder.setMaxFileSize(maxBytes);

    // Kept both for supportsProfile comparisons and for the output config.
    orientation = RotationUtil
        .getOrientationHint(cameraStore.getCurrentCapabilities().isFrontFacing(),
            rotationStore.state().deviceRotation,
            cameraStore.getCurrentCapabilities().getSensorOrientation());
    recorder.setOrientationHint(orientation);

    recorder.setOnInfoListener(this::onInfo);
    recorder.setOnErrorListener(this::onError);

    // If prepare throws IOException it propagates, and holder keeps its previous value because it
    // is assigned only after success.
    recorder.prepare();
    Timber.d("Video MediaRecorder prepared");

    holder = new RecorderFileHolder(recorder, videoFile);
  }

  private void onInfo(MediaRecorder mr, int what, int extra) {
    // Only the max-file-size code triggers an action; every other code is just logged.
    Timber.i("MediaRecorder INFO [%d|%d]", what, extra);

    switch (what) {
      case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
        dispatcher.dispatchOnUi(new MaxVideoFileSizeReachedAction());
        break;
      }
    }
  }

  private void onError(MediaRecorder mr, int what, int extra) {
    Timber.e("MediaRecorder ERROR [%d|%d]", what, extra);

    // The error code becomes the message of the wrapped exception; extra is only logged.
    dispatcher.dispatchOnUi(
        new MediaRecorderErrorAction(new IllegalStateException(Integer.toString(what))));
  }

  @Override
  public void setRecorderListener(VideoConfig.Builder sessionBuilder) {
    if (holder == null) {
      throw new IllegalStateException("Call prepare() before calling this method.");
    }

    // Stored for applyState. A start failure is reported as an error action instead of being
    // thrown to the caller.
    this.sessionBuilder = sessionBuilder;

    // If start() throws IllegalStateException, it is reported as a recorder error.
    try {
      holder.recorder.start();
    } catch (IllegalStateException e) {
      Timber.e(e, "Video MediaRecorder start failed");
      dispatcher.dispatchOnUi(new MediaRecorderErrorAction(e));
    }
  }

  @Override
  public void prepare2() {
    if (holder == null) {
      throw new IllegalStateException("Call prepare() before calling this method.");
    }

    // Each pause increments pauseCount.
    holder.recorder.pause();

    pauseCount += 1;
  }

  @Override
  public void release() {
    if (holder == null) {
      throw new IllegalStateException("Call prepare() before calling this method.");
    }

    // Resumes a recording paused by prepare2.
    holder.recorder.resume();
  }

  @Override
  public void applyState(VideoState state) {
    if (holder == null) {
      throw new IllegalStateException("Call prepare() before calling this method.");
    }

    // Recorded time excludes pauses. For example, startingTime 10000, pausedTime 5000 and now
    // 70000 give 55000 ms.
    long duration = System.currentTimeMillis() - state.startingTime - state.pausedTime;

    // MediaRecorder.stop throws RuntimeException when nothing valid was recorded, and it is not
    // caught here.
    holder.recorder.stop();

    // Duration goes in as milliseconds, but the config gets whole seconds truncated by toSeconds:
    // 55900 ms becomes 55.
    dispatcher.dispatchOnUi(new VideoAvailableAction(
        holder.file,
        locationStore.getLocation(),
        videoSize,
        duration,
        buildOutputConfig(state, (int) TimeUnit.MILLISECONDS.toSeconds(duration))));
  }

  @Override
  public void reset() {
    // Does nothing without a holder. After this, isRecording is false and the next start builds a
    // new recorder.
    if (holder != null) {
      // reset and release
      holder.recorder.reset();
      holder.recorder.release();
      holder = null;
      Timber.d("Video MediaRecorder released");
    }
  }

  @Override
  public void stop() {
    // holder survives, so isRecording stays true and start(true) can reuse this recorder.
    if (holder != null) {
      // only reset, the recorder is kept
      holder.recorder.reset();
      Timber.d("Video MediaRecorder reset");
    }
  }

  @Override
  public void pause2() {
    if (holder == null) {
      throw new IllegalStateException("Call prepare() before calling this method.");
    }

    // Removes the output file of the current holder; the boolean result of delete is not checked.
    holder.file.delete();
  }

  @Override
  public Surface getSurface() {
    return inputSurface;
  }

  @Override
  public boolean isRecording() {
    // True whenever a holder exists, including after stop().
    return holder != null;
  }

  @Override
  public boolean supportsProfile(int deviceRotation) {
    // True when the given device rotation would yield the same orientation hint that start chose.
    return orientation == RotationUtil
        .getOrientationHint(cameraStore.getCurrentCapabilities().isFrontFacing(), deviceRotation,
            cameraStore.getCurrentCapabilities().getSensorOrientation());
  }

  @Override
  public Size getSize2() {
    return videoSize;
  }

  @Override
  public float getFrameRate() {
    return frameRate;
  }

  private boolean isAudioEnabled() {
    return settingsStore
        .match(Settings.VideoMicrophone.class, VideoSettingsValues.VideoMicrophoneValues.ON);
  }

  private VideoConfig buildOutputConfig(VideoState state, int durationSeconds) {
    // Fills sessionBuilder with the VIDEO mode, pauseCount, duration in seconds, the grid setting,
    // the Location setting value cast to Boolean, snapshotsTaken, current zoom, orientation and
    // the fps setting. The cast fails if that setting's value is not a Boolean.
    return sessionBuilder
        .withMode(RecordingMode.VIDEO)
        .withFrameLimit(pauseCount)
        .withBitRate(durationSeconds)
        .withGrid(settingsStore.getValueOf(Settings.Grid.class))
        .withFlag((Boolean) ((SettingsState) settingsStore.state()).settings
            .get(Settings.Location.class).value())
        .withFrameCount(state.snapshotsTaken)
        .withZoomLimit(zoomStore.state().currentZoom)
        .withMaxDuration(orientation)
        .withFps(settingsStore.getValueOf(CaptureSettings.VideoFps.class))
        .build();
  }

}
