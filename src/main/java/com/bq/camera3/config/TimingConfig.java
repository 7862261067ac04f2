/*
 * Picks auto-exposure, legacy mode, autofocus and a timeout for a device type.
 * TimingConfigBuilder's constructor sets auto-exposure and autofocus on and legacy mode off.
 * forDevice then overrides only the fields each case names, and build copies the result through
 * the private constructor.
 */
package com.bq.camera3.config;

public class TimingConfig {
    public final boolean autoExposure;
    public final boolean legacyMode;
    public final boolean autoFocus;
    public final int timeoutMs;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private TimingConfig(TimingConfigBuilder builder) {
        this.autoExposure = builder.autoExposure;
        this.legacyMode = builder.legacyMode;
        this.autoFocus = builder.autoFocus;
        this.timeoutMs = builder.timeoutMs;
    }

    static class TimingConfigBuilder {
        private boolean autoExposure;
        private boolean legacyMode;
        private boolean autoFocus;
        /**
         * Stays 0 for types whose case does not set it: JEICE, YAMCHA_LITE, CHAOZU_LITE, TOWA and
         * ZERO_6_BQ.
         */
        private int timeoutMs;

        TimingConfigBuilder() {
            this.autoExposure = true;
            this.legacyMode = false;
            this.autoFocus = true;
        }

        TimingConfigBuilder forDevice(DeviceConfig.DeviceType device) {
            // There is no default branch, so an unlisted type keeps every constructor value, with
            // timeoutMs 0. For example, ZANGYA_PRO gives autoExposure true, legacyMode false,
            // autoFocus false and timeoutMs 650.
            switch (device) {
                // Only NAPPA, RADITZ, TENSHI, CHAOZU and YAMCHA turn legacyMode on.
                case NAPPA:
                case RADITZ:
                    timeoutMs = 350;
                    legacyMode = true;
                    break;

                case TENSHI:
                    timeoutMs = 350;
                    legacyMode = true;
                    break;

                case JEICE:
                case YAMCHA_LITE:
                case CHAOZU_LITE:
                    autoExposure = false;
                    break;

                case CHAOZU:
                    timeoutMs = 850;
                    legacyMode = true;
                    break;

                case YAMCHA:
                    timeoutMs = 850;
                    legacyMode = true;
                    break;

                case TOWA:
                    autoExposure = false;
                    break;

                case GOHAN:
                    timeoutMs = 900;
                    break;

                // ZERO_6, ZANGYA, ZANGYA_PRO, BARDOCK and BARDOCK_PREMIUM all turn autoFocus off;
                // the PRO and PREMIUM types use 650 instead of 750.
                case ZERO_6:
                case ZANGYA:
                    autoFocus = false;
                    timeoutMs = 750;
                    break;

                case ZANGYA_PRO:
                    autoFocus = false;
                    timeoutMs = 650;
                    break;

                case BARDOCK:
                    autoFocus = false;
                    timeoutMs = 750;
                    break;

                case BARDOCK_PREMIUM:
                    autoFocus = false;
                    timeoutMs = 650;
                    break;

                case BASIC_DEVICE:
                    timeoutMs = 900;
                    break;

                case ZERO_6_BQ:
                    break;
            }

            return this;
        }

        TimingConfig build() {
            return new TimingConfig(this);
        }
    }
}
