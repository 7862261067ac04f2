/*
 * Static helpers for the manual controls: build or filter string value lists and their labels for
 * the sliders, find the list index nearest a value, format exposure times as labels and turn a
 * Kelvin temperature into camera2 RGGB gains. Lists that are built or filtered with trimming pass
 * through makeOddLength so they end up with a middle element. Values stay as strings and are
 * parsed to float again on each comparison.
 */
package com.bq.camera3.camera.manualcontrols;

import timber.log.Timber;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Range;

import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ManualControlsFormatter {

    // Converts a color temperature in Kelvin into RGGB channel gains
    public static RggbChannelVector colorTemperatureToGains(int colorTemperature) {
        float maxValue = 255.0f;
        float midGreen = 0.89284f;
        float midBlue = 0.9888f;
        // Integer division happens before the float conversion, e.g. 6550 gives 65, not 65.5.
        float adj = colorTemperature / 100;
        float red, green, blue;
        float mul_red;
        float mul_blue;
        float mul_green;

        if (adj <= 66) {
            red = maxValue;
        } else {
            red = adj - 60;
            red = (float) (329.698727446 * (Math.pow(red, -0.1332047592)));
        }

        // Temperatures below 100 give adj 0 and log(0) is negative infinity; the clamp below turns
        // that into 0. For 5000 K, green is about 228.0.
        if (adj <= 66) {
            green = adj;
            green = (float) (99.4708025861 * Math.log(green) - 161.1195681661);
        } else {
            green = adj - 60;
            green = (float) (288.1221695283 * (Math.pow(green, -0.0755148492)));
        }

        // adj 66 takes the middle branch, so blue is full from 6600 K upward and 0 at or below
        // 1900 K. For 5000 K, blue is about 205.9.
        if (adj > 19 && adj < 66) {
            blue = adj - 10;
            blue = (float) (138.5177312231 * Math.log(blue) - 305.0447927307);
        } else if (adj >= 66) {
            blue = maxValue;
        } else {
            blue = 0.0f;
        }

        // Integer arithmetic: 5000 gives 117 - 117 = 0 and 7500 gives 175 - 117 = 58, so red is
        // only reduced above 5000 K.
        mul_red = colorTemperature * 117 / 5000 - 117;
        mul_red = mul_red > 0 ? mul_red : 0;
        // For 5000 K: 30 * -6.5 + 225 - 7 = 23, so green drops from about 228.0 to 205.0.
        mul_green = colorTemperature * 30 / 5000 * (colorTemperature > 5000 ? 1.5f : -6.5f)
                + (colorTemperature > 5000 ? -15 : 225) - 7f;
        mul_green = mul_green > 0 ? mul_green : 0;
        // For 5000 K: 34 * 0.147 + 29 - 17 is about 17.0, so blue drops from about 205.9 to 188.9.
        mul_blue = colorTemperature * 34 / 5000 * (colorTemperature > 5000 ? -1f : 0.147f)
                + (colorTemperature > 5000 ? 68 : 29) - 17f;
        mul_blue = mul_blue > 0 ? mul_blue : 0;

        red = red - mul_red;
        green = green - mul_green;
        blue = blue - mul_blue;

        if (red > maxValue) {
            red = maxValue;
        }

        if (green > maxValue) {
            green = maxValue;
        }

        if (blue > maxValue) {
            blue = maxValue;
        }
        if (red < 0) {
            red = 0;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue < 0) {
            blue = 0;
        }
        Timber.v("[getColorTemperature] Resulting color: red=%f, green=%f, blue=%f", red, green, blue);
        // Gains are made relative to green, which is fixed at 1. For 5000 K, red is (2 + 1 -
        // 205.0/255) * 0.89284, about 1.96, and blue comes to about 1.66.
        red = ((red / maxValue) * 2 + 1 - (green / maxValue)) * midGreen;
        blue = ((blue / maxValue) * 2 + 1 - (green / maxValue)) * midBlue;
        green = 1;
        return new RggbChannelVector(red, green, green, blue);
    }

    public static String[] buildValueSteps(Range<Float> range, float step, boolean fromTopToBottom) {
        float value;

        // Entry count is the span divided by the step, truncated, plus one, e.g. [0, 10] with step
        // 2.5 gives 5 entries: 10, 7.5, 5, 2.5, 0 when walking from the top.
        int entries = (int) ((range.getUpper() - range.getLower()) / step) + 1;
        String[] steps = new String[entries];

        int i = 0;
        if (fromTopToBottom) {
            value = range.getUpper();

            while (i < entries) {
                steps[i] = formatValue(value);
                // Repeated adding and subtracting collects float error; formatValue rounds each
                // step to one decimal, which hides it.
                value -= step;
                i++;
            }
        } else {
            value = range.getLower();

            while (i < entries) {
                steps[i] = formatValue(value);
                value += step;
                i++;
            }
        }
        return makeOddLength(steps);
    }

    // Drops the last entry of an even-length array so that it has a middle element
    private static String[] makeOddLength(String[] evenTypedArray) {
        // Odd or empty arrays are returned as the same array; six entries become the first five.
        String[] oddTypedArray = evenTypedArray;
        if (evenTypedArray.length > 0 && evenTypedArray.length % 2 == 0) {
            oddTypedArray = new String[evenTypedArray.length - 1];
            System.arraycopy(evenTypedArray, 0, oddTypedArray, 0, oddTypedArray.length);
        }
        return oddTypedArray;
    }

    private static String formatValue(float value) {
        // Locale.US keeps the decimal point a dot whatever the device locale. Whole results drop
        // the decimal part, so 7.5 stays "7.5" and 10.0 becomes "10".
        String formattedValue = String.format(Locale.US, "%.1f", value);

        if (Float.valueOf(formattedValue) % 1 == 0) {
            formattedValue = String.format(Locale.US, "%.0f", Float.valueOf(formattedValue));
        }
        return formattedValue;
    }

    public static String[] filterValuesInRange(Range<Float> valueRange, CharSequence[] values) {
        return filterValuesInRange(valueRange, values, true);
    }

    public static String[] filterValuesInRange(Range<Float> valueRange, CharSequence[] values, boolean makeEven) {
        ArrayList<String> filteredList = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            // Both bounds are inclusive. Passing true as the third argument trims the result to
            // odd length, and the two-argument overload passes true.
            if (Float.valueOf(values[i].toString()) >= valueRange.getLower() && Float.valueOf(values[i].toString()) <= valueRange.getUpper()) {
                filteredList.add(values[i].toString());
            }
        }

        String[] filteredArray = new String[filteredList.size()];
        if (makeEven) {
            return makeOddLength(filteredList.toArray(filteredArray));
        } else {
            return filteredList.toArray(filteredArray);
        }
    }

    public static String[] filterLabelsInRange(Range<Float> valueRange, CharSequence[] values, CharSequence[] labels) {
        return filterLabelsInRange(valueRange, values, labels, true);
    }

    public static String[] filterLabelsInRange(Range<Float> valueRange, CharSequence[] values, CharSequence[] labels, boolean makeOdd) {
        ArrayList<String> filteredList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Keeps labels[i] under exactly the same inclusive test as filterValuesInRange, so
            // with the same range and flag both outputs line up index for index. labels must be at
            // least as long as values.
            if (Float.valueOf(values[i].toString()) >= valueRange.getLower() && Float.valueOf(values[i].toString()) <= valueRange.getUpper()) {
                filteredList.add(labels[i].toString());
            }
        }

        String[] filteredArray = new String[filteredList.size()];
        if (makeOdd) {
            return makeOddLength(filteredList.toArray(filteredArray));
        } else {
            return filteredList.toArray(filteredArray);
        }
    }

    public static int findClosestIndex(String[] entries, String value, boolean reverse) {
        float result = Float.parseFloat(value);

        // Entries must be ascending when reverse is false and descending when it is true. Values
        // beyond the last entry clamp to the last index, and values before the first clamp to 0.
        if ((!reverse && result >= Float.parseFloat(entries[entries.length - 1])) || (reverse && result <= Float.parseFloat(entries[entries.length - 1]))) {
            return entries.length - 1;
        } else if ((!reverse && result <= Float.parseFloat(entries[0])) || (reverse && result >= Float.parseFloat(entries[0]))) {
            return 0;
        }

        // Returns the index of an exact match, or of the entry just before the value in list
        // order. For example, with ["100","200","400"], 300 returns 1. entries[i + 1] stays in
        // bounds because values past the end were clamped above.
        for (int i = 0; i < entries.length; i++) {
            float entryValue = Float.parseFloat(entries[i]);

            if (!reverse && (entryValue == result || (entryValue < result && Float.parseFloat(entries[i + 1]) > result))) {
                return i;
            }

            if (reverse && (entryValue == result || (entryValue > result && Float.parseFloat(entries[i + 1]) < result))) {
                return i;
            }
        }
        // Reached only if no bracketing pair is found, e.g. unsorted entries or a NaN value.
        return 0;
    }

    public static String[] formatExposureTimes(Resources resources, String[] times) {
        return Arrays.stream(times)
                .map(delegate -> ManualControlsFormatter.formatExposureTime(resources, delegate))
                .toArray(String[]::new);
    }

    private static String formatExposureTime(Resources resources, String exposureTimeString) {
        // Strings are whole nanoseconds. At one second or more the label shows whole seconds,
        // truncated so 2.5 s shows as 2. Below one second it shows the rounded reciprocal:
        // 40,000,000 ns is 0.04 s, shown with 25.
        float valueSeconds = Long.valueOf(exposureTimeString).longValue() / 1_000_000_000F;
        if (valueSeconds >= 1f) {
            return String.format(resources.getString(R.string.pref_long_exposuretime_label),
                    (int) valueSeconds);
        } else {
            return String.format(resources.getString(R.string.pref_exposuretime_label),
                    Math.round(1f / valueSeconds));
        }
    }

    public static int getWhiteBalanceLabelIndex(Context context, int wb) {
        String[] whiteBalanceValues = context.getResources().getStringArray(R.array.pref_camera_white_balance_values);
        String[] whiteBalanceLabels = context.getResources().getStringArray(R.array.pref_camera_white_balance_labels);

        int wbIndex = 0;

        // Matches by exact string, so a wb of 5000 only matches the entry "5000". With no match,
        // index 0 is used.
        for (int i = 0; i < whiteBalanceValues.length; i++) {
            if (whiteBalanceValues[i].equals(String.valueOf(wb))) {
                wbIndex = i;
                break;
            }
        }

        // Returns the label at the matched position parsed as an integer, not the index itself; a
        // label that is not a whole number throws NumberFormatException.
        return Integer.valueOf(whiteBalanceLabels[wbIndex]);
    }
}
