/*
 * Picks cache limits and the ZSL reprocessing image count for a device type.
 * CacheConfigBuilder.forDevice sets capacity, maxEntries and maxImages from a switch, and build
 * hands the builder to the private constructor, which also derives batchSize.
 */
package com.bq.camera3.config;

public class CacheConfig {
    public final int maxEntries;
    public final long capacity;
    public final int batchSize;
    public final int maxImages;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private CacheConfig(CacheConfigBuilder builder) {
        this.capacity = builder.capacity;
        this.maxEntries = builder.maxEntries;
        // Integer division of maxEntries by 5: the three groups below give 20 / 5 = 4, 40 / 5 = 8
        // and 100 / 5 = 20.
        this.batchSize = builder.maxEntries / 5;
        this.maxImages = builder.maxImages;
    }

    static class CacheConfigBuilder {
        private long capacity;
        private int maxEntries;
        // Images the ZSL reprocessing writer holds
        private int maxImages;

        CacheConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // The NAPPA group and the default group assign the same values. Types with no case,
            // such as TENSHI and YAMCHA_LITE, take the default group.
            switch (device) {
                case NAPPA:
                case RADITZ:
                case YAMCHA:
                    capacity = 150;
                    maxEntries = 20;
                    maxImages = 2;
                    break;
                case TOWA:
                case JEICE:
                case GOHAN:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                default:
                    capacity = 150;
                    maxEntries = 20;
                    maxImages = 2;
                    break;
                case ZERO_6_BQ:
                case ZERO_6:
                case ZANGYA:
                    capacity = 125;
                    maxEntries = 40;
                    maxImages = 4;
                    break;
                case ZANGYA_PRO:
                case BARDOCK:
                case BARDOCK_PREMIUM:
                    // No break is needed here, since this group is the last in the switch.
                    capacity = 175;
                    maxEntries = 100;
                    maxImages = 4;
            }

            return this;
        }

        CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
