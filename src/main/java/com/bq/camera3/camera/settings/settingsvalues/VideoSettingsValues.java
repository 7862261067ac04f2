/*
 * Holds the enum value sets for video settings, some carrying an int that a getter returns.
 */
package com.bq.camera3.camera.settings.settingsvalues;

public class VideoSettingsValues {

    public enum VideoFpsValues {
        FPS30(30),
        FPS60(60),
        FPS120(120),
        FPS180(180),
        /**
         * UNDEFINED carries 0, below every listed rate.
         */
        UNDEFINED(0);

        private int fpsValue;

        VideoFpsValues(int fpsValue) {
            this.fpsValue = fpsValue;
        }

        public int getFpsValue() {
            return fpsValue;
        }
    }

    public enum VideoTorchValues {
        /**
         * Each constant stores the int handed out by getFlashModeTorch: 2 for ON, 0 for OFF.
         */
        ON(2),
        OFF(0);

        private int flashModeTorch;

        VideoTorchValues(int flashModeTorch) {
            this.flashModeTorch = flashModeTorch;
        }

        public int getFlashModeTorch() {
            return flashModeTorch;
        }
    }

    public enum VideoMicrophoneValues {
        ON,
        OFF
    }

    public enum FastMotionSpeedValues {
        /**
         * The multiplier equals the number in the name: X2 gives 2, X4 gives 4.
         */
        X2(2),
        X4(4);

        private int fastMotionSpeedValue;

        FastMotionSpeedValues(int fastMotionSpeedValue) {
            this.fastMotionSpeedValue = fastMotionSpeedValue;
        }

        public int getFastMotionSpeedValue() {
            return fastMotionSpeedValue;
        }
    }

    public enum VolumeKeysVideoValues {
        TAKE_PHOTO,
        START_VIDEO,
        VOLUME,
        ZOOM
    }
}
