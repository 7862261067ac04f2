/*
 * Picks up to seven buffer sizes in bytes for a device type. DeviceConfigBuilder.withBuffer
 * creates a BufferConfigBuilder, calls forDevice to fill the stage sizes from a switch on the
 * type, then calls build, whose private constructor copies them into the final public fields. Any
 * stage a case does not assign keeps the int default of 0.
 */
package com.bq.camera3.config;

public class BufferConfig {
    /**
     * Each stage size is a whole number of MiB after the 1.25 scale in scaleMb; a stage left at 0
     * was not set for that device.
     */
    public final int stage1Bytes;
    public final int stage2Bytes;
    public final int stage3Bytes;
    public final int stage4Bytes;
    public final int stage5Bytes;
    public final int stage6Bytes;
    public final int stage7Bytes;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private BufferConfig(BufferConfigBuilder builder) {
        this.stage1Bytes = builder.stage1Bytes;
        this.stage2Bytes = builder.stage2Bytes;
        this.stage3Bytes = builder.stage3Bytes;
        this.stage4Bytes = builder.stage4Bytes;
        this.stage5Bytes = builder.stage5Bytes;
        this.stage6Bytes = builder.stage6Bytes;
        this.stage7Bytes = builder.stage7Bytes;
    }

    static class BufferConfigBuilder {
        private int stage1Bytes;
        private int stage2Bytes;
        private int stage3Bytes;
        private int stage4Bytes;
        private int stage5Bytes;
        private int stage6Bytes;
        private int stage7Bytes;

        BufferConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // The listed types, and every type with no case of its own such as TOWA, fall into the
            // default group. That group sets only stages 1 to 3 and leaves stages 4 to 7 at 0.
            switch (device) {
                case ZERO_6_BQ:
                case JEICE:
                case TENSHI:
                case GOHAN:
                case NAPPA:
                case RADITZ:
                case YAMCHA:
                case YAMCHA_LITE:
                case BASIC_DEVICE:
                case CHAOZU:
                case CHAOZU_LITE:
                default:
                    stage3Bytes = scaleMb(160);
                    stage1Bytes = scaleMb(4);
                    stage2Bytes = scaleMb(33);
                    break;

                case ZERO_6:
                    stage1Bytes = scaleMb(2);
                    stage2Bytes = scaleMb(25);
                    stage3Bytes = scaleMb(25);
                    stage4Bytes = scaleMb(46);
                    stage5Bytes = scaleMb(34);
                    stage6Bytes = scaleMb(39);
                    stage7Bytes = scaleMb(35);
                    break;

                // BARDOCK and BARDOCK_PREMIUM set five stages, so stage6Bytes and stage7Bytes stay
                // 0.
                case BARDOCK:
                    stage1Bytes = scaleMb(6);
                    stage2Bytes = scaleMb( 33);
                    stage3Bytes = scaleMb(164);
                    stage4Bytes = scaleMb( 34);
                    stage5Bytes = scaleMb(196);
                    break;

                case BARDOCK_PREMIUM:
                    stage1Bytes = scaleMb(11);
                    stage2Bytes = scaleMb(33);
                    stage3Bytes = scaleMb(125);
                    stage4Bytes = scaleMb(248);
                    stage5Bytes = scaleMb(196);
                    break;

                case ZANGYA:
                    stage1Bytes = scaleMb(2);
                    stage2Bytes = scaleMb(25);
                    stage3Bytes = scaleMb(24);
                    stage4Bytes = scaleMb(212);
                    stage5Bytes = scaleMb(140);
                    stage6Bytes = scaleMb(37);
                    stage7Bytes = scaleMb(16);
                    break;

                case ZANGYA_PRO:
                    stage1Bytes = scaleMb(2);
                    stage2Bytes = scaleMb(25);
                    stage3Bytes = scaleMb(47);
                    stage4Bytes = scaleMb(188);
                    stage5Bytes = scaleMb(110);
                    stage6Bytes = scaleMb(24);
                    stage7Bytes = scaleMb(17);
                    break;
            }

            return this;
        }

        BufferConfig build() {
            return new BufferConfig(this);
        }

        /**
         * Scales megabytes by 1.25, truncates to whole megabytes, then converts to bytes. For
         * example, scaleMb(33) is 33 * 1.25 = 41.25, cut to 41, giving 41 * 1048576 = 42991616.
         * The byte product is int arithmetic, so any size above 1638 overflows silently; the
         * largest size used here, 248, yields 325058560.
         */
        private static int scaleMb(int size) {
            float scaleFactor = 1.25f;
            return ((int) (size * scaleFactor)) * 1024 * 1024;
        }
    }
}
