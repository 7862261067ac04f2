/*
 * Picks burst frame limits, frame interval, retry count and per-format image limits for a device
 * type. CaptureConfigBuilder.forDevice assigns all seven values in every case, and build copies
 * them through the private constructor into final fields.
 */
package com.bq.camera3.config;

public class CaptureConfig {
    /**
     * minFrames is 1 in every group, so only maxFrames varies: 7 or 12.
     */
    public final int maxFrames;
    public final int minFrames;
    public final int intervalMs;
    public final int retryCount;
    public final int maxJpegImages;
    public final int maxDngImages;
    public final int maxBeautyImages;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private CaptureConfig(CaptureConfigBuilder builder) {
        this.maxFrames = builder.maxFrames;
        this.minFrames = builder.minFrames;
        this.intervalMs = builder.intervalMs;
        this.retryCount = builder.retryCount;
        this.maxJpegImages = builder.maxJpegImages;
        this.maxDngImages = builder.maxDngImages;
        this.maxBeautyImages = builder.maxBeautyImages;
    }

    static class CaptureConfigBuilder {
        private int maxFrames;
        private int minFrames;
        private int intervalMs;
        private int retryCount;
        private int maxJpegImages;
        private int maxDngImages;
        private int maxBeautyImages;

        CaptureConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // ZERO_6_BQ and any other type with no case take the default group.
            switch (device) {
                case JEICE:
                case NAPPA:
                case RADITZ:
                case YAMCHA:
                case YAMCHA_LITE:
                case GOHAN:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                case TENSHI:
                default:
                    maxFrames = 7;
                    minFrames = 1;
                    intervalMs = 20;
                    retryCount = 0;
                    maxJpegImages = 8;
                    maxDngImages = 2;
                    maxBeautyImages = 2;
                    break;

                // TOWA differs from the default group only in retryCount, which is 5 instead of 0.
                case TOWA:
                    maxFrames = 7;
                    minFrames = 1;
                    intervalMs = 20;
                    retryCount = 5;
                    maxJpegImages = 8;
                    maxDngImages = 2;
                    maxBeautyImages = 2;
                    break;

                // This group raises maxFrames from 7 to 12, intervalMs from 20 to 30 and
                // maxJpegImages from 8 to 10. maxDngImages and maxBeautyImages are 2 in all three
                // groups.
                case ZERO_6:
                case ZANGYA:
                case ZANGYA_PRO:
                case BARDOCK:
                case BARDOCK_PREMIUM:
                    maxFrames = 12;
                    minFrames = 1;
                    intervalMs = 30;
                    retryCount = 5;
                    maxJpegImages = 10;
                    maxDngImages = 2;
                    maxBeautyImages = 2;
                    break;
            }

            return this;
        }

        CaptureConfig build() {
            return new CaptureConfig(this);
        }
    }
}
