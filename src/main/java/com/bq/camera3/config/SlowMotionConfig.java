/*
 * Builds one immutable set of slow motion flags and a delay per device type through
 * SlowMotionConfigBuilder. forDevice sets the fields for the listed types and leaves Java defaults
 * otherwise. build copies them into the final fields.
 */
package com.bq.camera3.config;

/**
 * Immutable slow motion (high frame rate video) settings for one device type.
 */
public class SlowMotionConfig {
    public final boolean available;
    public final boolean supports480p;
    public final boolean reopenCameraAfterRecording;
    public final long hfrLockDelayMs;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private SlowMotionConfig(SlowMotionConfigBuilder builder) {
        this.available = builder.available;
        this.supports480p = builder.supports480p;
        this.reopenCameraAfterRecording = builder.reopenCameraAfterRecording;
        this.hfrLockDelayMs = builder.hfrLockDelayMs;
    }

    static class SlowMotionConfigBuilder {
        /**
         * Defaults are false and 0, which every unlisted type keeps.
         */
        private boolean available;
        private boolean supports480p;
        private boolean reopenCameraAfterRecording;
        private long hfrLockDelayMs;

        SlowMotionConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // Types not listed, including BASIC_DEVICE, have no slow motion tab.
            switch (device) {
                // These three types share one branch through fall-through: available, reopened
                // after recording, a 500 ms delay, and no 480p.
                case ZERO_6:
                case ZANGYA:
                case ZANGYA_PRO:
                    available = true;
                    // The camera is reopened after a 120 fps or faster recording.
                    reopenCameraAfterRecording = true;
                    hfrLockDelayMs = 500;
                    break;

                // Unlike the group above, these types support 480p and keep
                // reopenCameraAfterRecording false, with the same 500 ms delay.
                case BARDOCK:
                case BARDOCK_PREMIUM:
                    available = true;
                    supports480p = true;
                    hfrLockDelayMs = 500;
                    break;

                default:
                    break;
            }

            return this;
        }

        SlowMotionConfig build() {
            return new SlowMotionConfig(this);
        }
    }
}
