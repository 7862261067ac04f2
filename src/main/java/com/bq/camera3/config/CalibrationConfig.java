/*
 * Builds the dual-camera calibration settings for a device type, plus the path of the calibration
 * data file. CalibrationConfigBuilder's constructor sets the defaults: disabled, no size override
 * and the /data/misc path. forDevice then overwrites fields, first from the device type and then
 * the path from the running Android SDK level, and build copies everything through the private
 * constructor into final fields. Fields a case does not assign keep Java defaults: 0, false or
 * null.
 */
package com.bq.camera3.config;

import android.os.Build;

public class CalibrationConfig {
    public final boolean enabled;
    public final int calibrationMode;
    public final float fieldOfView;
    public final int rotation;
    public final String calibrationPath;
    public final String primaryId;
    public final String secondaryId;
    public final String mainCameraId;
    public final String auxCameraId;
    public final boolean sizeOverride;
    public final int width;
    public final int height;
    public final int pixelAlignment;
    public final int expectedCameraCount;
    /**
     * No builder path assigns operatingMode, so every CalibrationConfig built here has 0.
     */
    public final int operatingMode;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder builder the configuration builder
     */
    private CalibrationConfig(CalibrationConfigBuilder builder) {
        this.enabled = builder.enabled;
        this.calibrationMode = builder.calibrationMode;
        this.fieldOfView = builder.fieldOfView;
        this.rotation = builder.rotation;
        this.calibrationPath = builder.calibrationPath;
        this.primaryId = builder.primaryId;
        this.secondaryId = builder.secondaryId;
        this.mainCameraId = builder.mainCameraId;
        this.auxCameraId = builder.auxCameraId;
        this.sizeOverride = builder.sizeOverride;
        this.width = builder.width;
        this.height = builder.height;
        this.pixelAlignment = builder.pixelAlignment;
        this.expectedCameraCount = builder.expectedCameraCount;
        this.operatingMode = builder.operatingMode;
    }

    static class CalibrationConfigBuilder {
        private boolean enabled;
        private int calibrationMode;
        private float fieldOfView;
        private int rotation;
        private String calibrationPath;
        private String primaryId;
        private String secondaryId;
        private String mainCameraId;
        private String auxCameraId;
        private boolean sizeOverride;
        private int width;
        private int height;
        private int pixelAlignment;
        private int expectedCameraCount;
        // Operating mode of the dual-camera aux session; 0 is a regular session
        private int operatingMode;

        /**
         * These defaults survive forDevice for any field its case leaves alone, so a default-group
         * device stays disabled with no size override.
         */
        CalibrationConfigBuilder() {
            this.enabled = false;
            this.calibrationPath = "/data/misc/camera/arcsoft_calibration_data.bin";
            this.sizeOverride = false;
        }

        CalibrationConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // Types with no case of their own take the default group. There, calibration stays
            // disabled, two cameras are expected, and primaryId, secondaryId, mainCameraId and
            // auxCameraId stay null.
            switch (device) {
                case JEICE:
                case GOHAN:
                case NAPPA:
                case RADITZ:
                case YAMCHA:
                case YAMCHA_LITE:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                case TENSHI:
                case ZERO_6_BQ:
                default:
                    calibrationMode = 2;
                    fieldOfView = 77.6f;
                    expectedCameraCount = 2;
                    break;

                // TOWA is the only enabled profile with rotation 0 and no size override, so its
                // width, height and pixelAlignment stay 0.
                case TOWA:
                    enabled = true;
                    expectedCameraCount = 3;
                    calibrationMode = 3;
                    fieldOfView = 79.8f;
                    rotation = 0;
                    primaryId = "2";
                    secondaryId = "0";
                    mainCameraId = "0";
                    auxCameraId = "2";
                    break;

                // ZERO_6, ZANGYA and ZANGYA_PRO override the output size with a pixel alignment of
                // 4 and a rotation of 180. ZANGYA_PRO differs from ZANGYA only in its 2200 by 1800
                // size.
                case ZERO_6:
                    enabled = true;
                    expectedCameraCount = 3;
                    calibrationMode = 3;
                    fieldOfView = 78.4f;
                    rotation = 180;
                    primaryId = "2";
                    secondaryId = "0";
                    mainCameraId = "0";
                    auxCameraId = "2";
                    sizeOverride = true;
                    width = 1800;
                    height = 1600;
                    pixelAlignment = 4;
                    break;

                case ZANGYA:
                    enabled = true;
                    expectedCameraCount = 3;
                    calibrationMode = 3;
                    fieldOfView = 77.6f;
                    rotation = 180;
                    primaryId = "2";
                    secondaryId = "2";
                    mainCameraId = "0";
                    auxCameraId = "2";
                    sizeOverride = true;
                    width = 1800;
                    height = 1600;
                    pixelAlignment = 4;
                    break;

                case ZANGYA_PRO:
                    enabled = true;
                    expectedCameraCount = 3;
                    calibrationMode = 3;
                    fieldOfView = 77.6f;
                    rotation = 180;
                    primaryId = "2";
                    secondaryId = "2";
                    mainCameraId = "0";
                    auxCameraId = "2";
                    sizeOverride = true;
                    width = 2200;
                    height = 1800;
                    pixelAlignment = 4;
                    break;
            }

            // Runs after the device switch, so the path depends only on the SDK level. O (API 26)
            // keeps the /data/misc file, P (API 28) moves to /data/vendor, and any other level
            // keeps the constructor's /data/misc default.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.O:
                    calibrationPath = "/data/misc/camera/arcsoft_calibration_data.bin";
                    break;

                case Build.VERSION_CODES.P:
                    calibrationPath = "/data/vendor/camera/arcsoft_calibration_data.bin";
                    break;
            }

            return this;
        }

        /**
         * Public, unlike the other builders' build methods, but the builder class itself is
         * package-private.
         */
        public CalibrationConfig build() {
            return new CalibrationConfig(this);
        }
    }
}
