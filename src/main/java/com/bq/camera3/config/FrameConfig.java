package com.bq.camera3.config;

/**
 * Immutable frame pipeline settings for one device type.
 */
public class FrameConfig {
    public final int pipelineDepth;
    public final int qualityLevel;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private FrameConfig(FrameConfigBuilder builder) {
        this.pipelineDepth = builder.pipelineDepth;
        this.qualityLevel = builder.qualityLevel;
    }

    static class FrameConfigBuilder {
        private int pipelineDepth;
        private int qualityLevel;

        FrameConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // There is no default branch, so a new DeviceType that is not listed here builds with
            // pipelineDepth and qualityLevel both 0. Every listed type uses a depth of 6 and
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
                    pipelineDepth = 6;
                    qualityLevel = 2;
                    break;
                case JEICE:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                case TENSHI:
                case ZERO_6_BQ:
                    pipelineDepth = 6;
                    qualityLevel = 1;
                    break;
            }

            return this;
        }

        FrameConfig build() {
            return new FrameConfig(this);
        }
    }
}
