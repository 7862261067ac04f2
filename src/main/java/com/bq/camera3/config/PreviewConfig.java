/*
 * Picks a thread count and a maximum number of WDR images for a device type.
 * PreviewConfigBuilder.forDevice changes the defaults only for listed types, and build copies them
 * into final fields.
 */
package com.bq.camera3.config;

public class PreviewConfig {
    public final int threadCount;
    public final int maxWdrImages;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private PreviewConfig(PreviewConfigBuilder builder) {
        this.threadCount = builder.threadCount;
        this.maxWdrImages = builder.maxWdrImages;
    }

    static class PreviewConfigBuilder {
        private int threadCount;
        // One WDR photo at a time unless a case allows more
        private int maxWdrImages = 1;

        PreviewConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // There is no default branch, so RADITZ, YAMCHA and every unlisted type, including
            // BASIC_DEVICE, keep threadCount 0 and maxWdrImages 1. The three groups that do assign
            // all use 2 and 2.
            switch (device) {
                case ZANGYA:
                case ZANGYA_PRO:
                    threadCount = 2;
                    maxWdrImages = 2;
                    break;

                case ZERO_6:
                    threadCount = 2;
                    maxWdrImages = 2;
                    break;

                case BARDOCK:
                case BARDOCK_PREMIUM:
                    threadCount = 2;
                    maxWdrImages = 2;
                    break;

                case RADITZ:
                case YAMCHA:
                    break;
            }

            return this;
        }

        PreviewConfig build() {
            return new PreviewConfig(this);
        }
    }
}
