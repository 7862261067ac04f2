package com.bq.camera3.config;

/**
 * Immutable frame pipeline settings for one device type.
 */
public class FrameConfig {
    public final int count;
    public final int qualityLevel;
    public final int maxHdrImages;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private FrameConfig(FrameConfigBuilder builder) {
        this.count = builder.count;
        this.qualityLevel = builder.qualityLevel;
        this.maxHdrImages = builder.maxHdrImages;
    }

    static class FrameConfigBuilder {
        private int count;
        private int qualityLevel;
        private int maxHdrImages;

        FrameConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // There is no default branch, so a new DeviceType that is not listed here builds with
            // count and qualityLevel both 0. Every listed type uses a depth of 6 and
            // differs only in qualityLevel.
            switch (device) {
                case TOWA:
                case ZERO_6:
                case ZANGYA:
                case ZANGYA_PRO:
                case NAPPA:
                case RADITZ:
                case YAMCHA:
                case BARDOCK:
                case BARDOCK_PREMIUM:
                case GOHAN:
                case YAMCHA_LITE:
                    count = 6;
                    qualityLevel = 2;
                    maxHdrImages = 2;
                    break;
                case JEICE:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                case TENSHI:
                case ZERO_6_BQ:
                    count = 6;
                    qualityLevel = 1;
                    maxHdrImages = 1;
                    break;
            }

            return this;
        }

        FrameConfig build() {
            return new FrameConfig(this);
        }
    }
}
