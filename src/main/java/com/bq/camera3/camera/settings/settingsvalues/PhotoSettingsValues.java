/*
 * Holds the enum value sets for photo settings; several constants carry an int that their getter
 * returns to callers.
 */
package com.bq.camera3.camera.settings.settingsvalues;

public class PhotoSettingsValues {

    public enum JpegFormatValues {
        JPEG,
        JPEG_AND_DNG
    }

    public enum CameraFormatValues {
        FOUR_THREE,
        SIXTEEN_NINE,
        EIGHTEEN_NINE
    }

    public enum VolumeKeysPhotoValues {
        TAKE_PHOTO,
        VOLUME,
        ZOOM
    }

    public enum MicrovideoValues {
        AUTO,
        ON,
        OFF;

        /**
         * AUTO counts as enabled but not as manual mode; only OFF disables, and only ON is manual.
         */
        public boolean isManualModeEnabled() {
            return this == ON;
        }

        public boolean isEnabled() {
            return this != OFF;
        }
    }

    public enum EyeEnlargementValues {
        /**
         * The four levels carry 0, 33, 66 and 100, so OFF maps to zero.
         */
        OFF(0),
        LOW(33),
        MEDIUM(66),
        HIGH(100);

        final int eyeEnlargementValue;

        EyeEnlargementValues(int eyeEnlargementValue) {
            this.eyeEnlargementValue = eyeEnlargementValue;
        }

        public int getValue() {
            return eyeEnlargementValue;
        }
    }

    public enum FaceSlenderValues {
        /**
         * Same levels and numbers as EyeEnlargementValues.
         */
        OFF(0),
        LOW(33),
        MEDIUM(66),
        HIGH(100);

        final int faceSlenderValue;

        FaceSlenderValues(int faceSlenderValue) {
            this.faceSlenderValue = faceSlenderValue;
        }

        public int getValue() {
            return faceSlenderValue;
        }
    }

    public enum SkinWhiteningValues {
        OFF(0),
        /**
         * Unlike the two enums above, the top level here is 50, not 100.
         */
        LOW(20),
        MEDIUM(40),
        HIGH(50);

        final int skinWhiteningValue;

        SkinWhiteningValues(int skinWhiteningValue) {
            this.skinWhiteningValue = skinWhiteningValue;
        }

        public int getValue() {
            return skinWhiteningValue;
        }
    }

    public enum JpegQualityValues {
        /**
         * Constants run from the highest number to the lowest: 90, 80, 70.
         */
        HIGH(90),
        MEDIUM(80),
        LOW(70);

        final int qualityValue;

        JpegQualityValues(int qualityValue) {
            this.qualityValue = qualityValue;
        }

        public int getQuality() {
            return qualityValue;
        }
    }

    public enum FlashValues {
        AUTO,
        ALWAYS_ON,
        OFF,
        UNDEFINED
    }

    public enum StorageValues {
        INTERNAL,
        EXTERNAL
    }

    public enum TimerValues {
        /**
         * Delays match the names, 3 and 10; OFF is listed last and carries 0.
         */
        SECONDS_3(3),
        SECONDS_10(10),
        OFF(0);

        final int timerDelay;

        TimerValues(int timerDelay) {
            this.timerDelay = timerDelay;
        }

        public int getTimerDelay() {
            return timerDelay;
        }
    }

}
