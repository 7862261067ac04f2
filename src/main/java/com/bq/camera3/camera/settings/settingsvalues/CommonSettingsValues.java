/*
 * Holds enum value sets shared by photo and video settings: resolution choices, video qualities
 * tied to pixel sizes, and grid overlay options.
 */
package com.bq.camera3.camera.settings.settingsvalues;

import android.util.Size;

public class CommonSettingsValues {

    public enum CameraResolutionValues {
        RES_20MP,
        RES_16MP,
        RES_13MP,
        RES_12MP,
        RES_10MP,
        RES_8MP,
        RES_7MP,
        RES_6MP,
        RES_5MP,
        RES_4MP,
        RES_3MP,
        RES_2MP,
        RES_1MP
    }

    public enum VideoQualityValues {
        RES_4K(new Size(3840, 2160)),
        RES_1080P(new Size(1920, 1080)),
        RES_720P(new Size(1280, 720)),
        RES_480P(new Size(720, 480)),
        /**
         * UNDEFINED has no size, so getSize() returns null for it.
         */
        UNDEFINED(null);

        private final Size quality;

        VideoQualityValues(Size quality) {
            this.quality = quality;
        }

        public Size getSize() {
            return quality;
        }

        /**
         * Scans constants in declaration order and returns the first match. A null size yields
         * UNDEFINED, and an unlisted size such as 640x480 yields null. The constant it is called
         * on plays no part.
         */
        public VideoQualityValues getQualitySettingBySize(Size size) {
            for (VideoQualityValues quality : VideoQualityValues.values()) {
                // Compares by dimensions, so any Size equal to a constant's size matches.
                if (size == null ? quality.getSize() == null : size.equals(quality.getSize())) return quality;
            }

            return null;
        }
    }

    public enum GridValues {
        RULE_OF_THIRDS,
        GOLDEN_RATIO,
        OFF
    }

}
