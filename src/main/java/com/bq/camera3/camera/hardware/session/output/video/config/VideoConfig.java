/*
 * Carries the settings of one video recording as public final fields, filled in by the nested
 * Builder. The Builder constructor takes the two required values, the audio flag and the quality;
 * every other value comes from chained with... calls, each of which overwrites its field and
 * returns the same Builder. build() copies all fields into a new VideoConfig, so later Builder
 * changes do not alter configs already built, though referenced objects are shared.
 * SlowMotionOutput keeps a Builder from the start of recording and calls build() when it stops the
 * recorder.
 */
package com.bq.camera3.camera.hardware.session.output.video.config;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;

/**
 * Config data holder of the state.
 */
public class VideoConfig {
    public final boolean audioEnabled;
    public final CommonSettingsValues.VideoQualityValues quality;
    public final VideoSettingsValues.VideoFpsValues fpsValues;
    public final VideoSettingsValues.VideoTorchValues torch;
    /**
     * Boxed, so it is null if withTimelapseInterval(null) was called; otherwise the Builder
     * default is 0f.
     */
    public final Float timelapseInterval;
    public final VideoSettingsValues.FastMotionSpeedValues fastMotionSpeed;
    public final int maxDuration;
    public final int frameLimit;
    public final int frameCount;
    public final VideoSettingsValues.VideoMicrophoneValues microphone;
    public final boolean stabilized;
    public final float zoomStep;
    public final float zoomLimit;
    public final int bitRate;
    public final PhotoSettingsValues.StorageValues storage;
    public final VideoSettingsValues.VolumeKeysVideoValues volumeKeys;
    public final HardwareKey hardwareKeys;
    public final boolean mirrored;
    public final RecordingMode mode;
    public final CommonSettingsValues.GridValues grid;
    public final int orientation;
    /**
     * Boxed like timelapseInterval; the Builder starts it at false, and it becomes null only
     * through withFlag(null).
     */
    public final Boolean flag;

    /**
     * Private, so instances come only from Builder.build(); each Builder field is copied one to
     * one, including unset ones at their defaults.
     */
    private VideoConfig(Builder builder) {
        this.audioEnabled = builder.audioEnabled;
        this.quality = builder.quality;
        this.fpsValues = builder.fpsValues;
        this.torch = builder.torch;
        this.microphone = builder.microphone;
        this.storage = builder.storage;
        this.volumeKeys = builder.volumeKeys;
        this.hardwareKeys = builder.hardwareKeys;
        this.mirrored = builder.mirrored;
        this.bitRate = builder.bitRate;
        this.zoomStep = builder.zoomStep;
        this.zoomLimit = builder.zoomLimit;
        this.stabilized = builder.stabilized;
        this.maxDuration = builder.maxDuration;
        this.mode = builder.mode;
        this.frameLimit = builder.frameLimit;
        this.fastMotionSpeed = builder.fastMotionSpeed;
        this.timelapseInterval = builder.timelapseInterval;
        this.grid = builder.grid;
        this.frameCount = builder.frameCount;
        this.orientation = builder.orientation;
        this.flag = builder.flag;
    }

    /**
     * The same Builder can be built several times; each build() snapshots the values set so far.
     */
    public static class Builder {
        /**
         * Final, so the audio flag and quality are fixed at construction and have no with...
         * setter.
         */
        private final boolean audioEnabled;
        private final CommonSettingsValues.VideoQualityValues quality;
        /**
         * Explicit defaults: fps, fast motion speed and grid start null, frame counts and
         * orientation 0, flag false and interval 0f; fields without an initializer take Java
         * defaults (null, false, 0).
         */
        private VideoSettingsValues.VideoFpsValues fpsValues = null;
        private VideoSettingsValues.VideoTorchValues torch;
        private Boolean flag = false;
        private int frameLimit = 0;
        private int frameCount = 0;
        private VideoSettingsValues.FastMotionSpeedValues fastMotionSpeed = null;
        private Float timelapseInterval = 0f;
        private VideoSettingsValues.VideoMicrophoneValues microphone;
        private boolean stabilized;
        /**
         * zoomStep and zoomLimit stay 0f unless set; SlowMotionOutput sets zoomLimit to 1.
         */
        private float zoomStep;
        private float zoomLimit;
        private int bitRate;
        private PhotoSettingsValues.StorageValues storage;
        private VideoSettingsValues.VolumeKeysVideoValues volumeKeys;
        private HardwareKey hardwareKeys;
        private boolean mirrored;
        private int maxDuration;
        private RecordingMode mode;
        private CommonSettingsValues.GridValues grid = null;
        private int orientation = 0;

        /**
         * Both arguments are stored as given; nothing checks quality for null.
         */
        public Builder(boolean audioEnabled, CommonSettingsValues.VideoQualityValues qualityValues) {
            this.audioEnabled = audioEnabled;
            this.quality = qualityValues;
        }

        public Builder withFps(VideoSettingsValues.VideoFpsValues fps) {
            this.fpsValues = fps;
            return this;
        }

        public Builder withTorch(VideoSettingsValues.VideoTorchValues torch) {
            this.torch = torch;
            return this;
        }

        /**
         * The value is stored unchecked, so zero or negative counts pass through as given.
         */
        public Builder withFrameLimit(int count) {
            this.frameLimit = count;
            return this;
        }

        public Builder withMicrophone(VideoSettingsValues.VideoMicrophoneValues microphone) {
            this.microphone = microphone;
            return this;
        }

        public Builder withStorage(PhotoSettingsValues.StorageValues storage) {
            this.storage = storage;
            return this;
        }

        public Builder withVolumeKeys(VideoSettingsValues.VolumeKeysVideoValues volumeKeys) {
            this.volumeKeys = volumeKeys;
            return this;
        }

        public Builder withHardwareKeys(HardwareKey hardwareKeys) {
            this.hardwareKeys = hardwareKeys;
            return this;
        }

        public Builder withMirrored(boolean mirrored) {
            this.mirrored = mirrored;
            return this;
        }

        public Builder withBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder withZoomStep(float zoomStep) {
            this.zoomStep = zoomStep;
            return this;
        }

        public Builder withZoomLimit(float zoomLimit) {
            this.zoomLimit = zoomLimit;
            return this;
        }

        public Builder withStabilized(boolean stabilized) {
            this.stabilized = stabilized;
            return this;
        }

        public Builder withMaxDuration(int maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public Builder withMode(RecordingMode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Sets frameCount, a field separate from the frameLimit set by withFrameLimit.
         */
        public Builder withFrameCount(int frameCount) {
            this.frameCount = frameCount;
            return this;
        }

        public Builder withOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder withFastMotionSpeed(VideoSettingsValues.FastMotionSpeedValues fastMotionSpeed) {
            this.fastMotionSpeed = fastMotionSpeed;
            return this;
        }

        public Builder withGrid(CommonSettingsValues.GridValues gridValue) {
            this.grid = gridValue;
            return this;
        }

        /**
         * Accepts null, which replaces the 0f default and reaches VideoConfig.timelapseInterval as
         * null.
         */
        public Builder withTimelapseInterval(Float timelapseInterval) {
            this.timelapseInterval = timelapseInterval;
            return this;
        }

        public Builder withFlag(Boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Every call returns a new VideoConfig; the Builder stays usable afterwards.
         */
        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}
