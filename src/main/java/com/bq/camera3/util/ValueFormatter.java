/*
 * Formats byte counts, durations and elapsed times into short display strings. Byte counts move
 * through B, K, M and G each time the value exceeds 900, dividing by 1024, and fewer decimals are
 * shown as the value grows. Durations print as zero-padded clock text or tagged text, and elapsed
 * times leave out leading zero units.
 */
package com.bq.camera3.util;

import android.annotation.SuppressLint;

public class ValueFormatter {

    @SuppressLint("DefaultLocale")
    public static String formatBytesShort(long sizeBytes, boolean forceDecimals) {
        if (sizeBytes < 0) {
            return "??B";
        }
        float value = sizeBytes;
        String measure = "B";

        if (value > 900) {
            measure = "K";
            value /= 1024f;
        }
        if (value > 900) {
            measure = "M";
            value /= 1024f;
        }
        if (value > 900) {
            measure = "G";
            value /= 1024f;
        }
        String stringValue;
        if (value < 1) {
            stringValue = String.format("%.2f", value);
        } else if (value < 10) {
            if (forceDecimals) {
                stringValue = String.format("%.1f", value);
            } else {
                stringValue = String.format("%.2f", value);
            }
        } else if (value < 100) {
            if (forceDecimals) {
                stringValue = String.format("%.0f", value);
            } else {
                stringValue = String.format("%.2f", value);
            }
        } else {
            stringValue = String.format("%.0f", value);
        }
        return stringValue + measure;
    }

    public static String formatDuration(long elapsedMs, boolean moreAccuracy, boolean tags) {
        // Splits the time into hours, minutes, seconds and hundredths. For example, 3723450 ms
        // gives "01:02:03", "01:02:03.45" with moreAccuracy, and "01h 02m 03s 45" with tags as
        // well.
        long totalSecs = elapsedMs / 1000;
        long totalMins = totalSecs / 60;
        long totalHours = totalMins / 60;

        long numberHours = totalHours;
        long numberMins = totalMins - 60 * totalHours;
        long numberSecs = totalSecs - 60 * totalMins;
        long numberCentSecs = elapsedMs - 1000 * totalSecs;

        StringBuilder text = new StringBuilder();
        // Hours appear only when nonzero, while minutes and seconds are always shown.
        if (numberHours > 0) {
            if (numberHours < 10) {
                text.append('0');
            }
            text.append(numberHours);
            text.append(tags ? "h " : ':');
        }
        if (numberMins < 10) {
            text.append('0');
        }
        text.append(numberMins);
        text.append(tags ? "m " : ':');
        if (numberSecs < 10) {
            text.append('0');
        }
        text.append(numberSecs);
        if (tags) {
            text.append("s ");
        }
        if (moreAccuracy) {
            if (!tags) {
                text.append('.');
            }
            // Converts milliseconds to hundredths, so 450 becomes 45, then pads to two digits.
            numberCentSecs /= 10;
            if (numberCentSecs < 10) {
                text.append('0');
            }
            text.append(numberCentSecs);
        }

        return text.toString();
    }

    /**
     * For example, 3723000 ms gives "1h 2m 3s" and 125000 gives "2m 5s". Once hours are present,
     * minutes are kept even at zero, so 3600000 gives "1h 0m 0s".
     */
    public static String formatElapsedTime(long ms) {
        long _s = (ms / 1000) % 60;
        long _m = (ms / 1000 / 60) % 60;
        long _h = ms / 1000 / 3600;
        StringBuilder builder = new StringBuilder();
        if (_h > 0) {
            builder.append(_h).append("h ");
        }
        if (_m > 0 || _h > 0) {
            builder.append(_m).append("m ");
        }
        builder.append(_s).append("s");
        return builder.toString().trim();
    }
}
