/*
 * Holds the three ImageFormat constants the photo outputs use, built through
 * ImageFormatConfigBuilder. forDevice fills the builder for a device type, and build copies the
 * values into the final fields.
 */
package com.bq.camera3.config;

import android.graphics.ImageFormat;

/**
 * Immutable ImageFormat values of the JPEG, YUV and raw photo outputs for one device type.
 */
public class ImageFormatConfig {
    public final int jpeg;
    public final int yuv;
    public final int raw;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private ImageFormatConfig(ImageFormatConfigBuilder builder) {
        this.jpeg = builder.jpeg;
        this.yuv = builder.yuv;
        this.raw = builder.raw;
    }

    static class ImageFormatConfigBuilder {
        /**
         * Fields start at 0, so calling build() without forDevice gives a config of all zeros.
         */
        private int jpeg;
        private int yuv;
        private int raw;

        ImageFormatConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // Every type uses the standard formats.
            switch (device) {
                default:
                    jpeg = ImageFormat.JPEG;
                    yuv = ImageFormat.YUV_420_888;
                    raw = ImageFormat.RAW_SENSOR;
                    break;
            }

            return this;
        }

        ImageFormatConfig build() {
            // The builder's ints are copied here, so changing the builder afterwards does not
            // change the built config.
            return new ImageFormatConfig(this);
        }
    }
}
