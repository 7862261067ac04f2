/*
 * Builds descriptors for up to five manual camera controls: focus distance, white balance, ISO,
 * exposure time and exposure compensation. Each is an anonymous AbstractManualControlDescriptor
 * that ties a camera2 CaptureRequest key to a Setting class, a list of selectable string values
 * with parallel labels, a default, an auto action, an icon and a display order. getManualControls
 * reads the capabilities stored under camera id "0" and adds a control only when its matching
 * capability check returns true. loadValues fills the inherited valueRange, values and labels
 * fields, and several getDefaultValue and getScale bodies read valueRange, so loadValues has to
 * run first.
 */
package com.bq.camera3.camera.manualcontrols;

import timber.log.Timber;
import android.content.res.Resources;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.manualcontrols.ManualControlDescriptor.AbstractManualControlDescriptor;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureCompensationInManualMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ExposureTime;
import com.bq.camera3.camera.settings.capture.CaptureSettings.Iso;
import com.bq.camera3.camera.settings.capture.CaptureSettings.ManualFocus;
import com.bq.camera3.camera.settings.capture.CaptureSettings.WhiteBalance;
import com.bq.camera3.common.Plugin;
import com.infinix.bqcamera.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class ManualControlsFactory {

    /**
     * The two-argument filter overloads used here trim the filtered list to odd length, so the
     * compensation slider always has a middle entry.
     */
    private static AbstractManualControlDescriptor createExposureCompensationControl() {
        return new AbstractManualControlDescriptor() {
            @Override
            public CaptureRequest.Key getKey() {
                return CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION;
            }


            @Override
            public void loadValues(Resources resources, CameraCapabilities capabilities) {
                // Values and labels come from two resource arrays read by position: label i
                // belongs to value i, so both arrays must be the same length and in the same
                // order.
                String[] exposureCompensationValues = resources.getStringArray(R.array.pref_camera_exposure_compensation_values);
                String[] labelsValues = resources.getStringArray(R.array.pref_camera_exposure_compensation_bar_showing_labels);
                valueRange = capabilities.getExposureCompensationRange();
                values = ManualControlsFormatter.filterValuesInRange(valueRange, exposureCompensationValues);
                labels = ManualControlsFormatter.filterLabelsInRange(valueRange, exposureCompensationValues, labelsValues);
                Timber.d("Creating Exposure Compensation with range [%.0f, %.0f]", valueRange.getLower(), valueRange.getUpper());
            }

            @Override
            public String getAutoLabel(Resources resources) {
                return resources.getString(R.string.pref_camera_exposure_compensation_value_auto);
            }

            @Override
            public ChangeSettingAction createChangeAction(String x) {
                // The selected value is parsed as an int, so every compensation value string must
                // be a whole number or NumberFormatException is thrown.
                return ChangeSettingAction.withValue(ExposureCompensationInManualMode.class, Integer.parseInt(x));
            }

            @Override
            public ChangeSettingAction getAutoChangeAction() {
                return ChangeSettingAction.withValue(ExposureCompensationInManualMode.class, ExposureCompensationInManualMode.AUTO);
            }

            @Override
            public Class<? extends Setting<?>> getSettingClass() {
                return ExposureCompensationInManualMode.class;
            }

            @Override
            public String getDefaultValue(CameraCapabilities capabilities) {
                // "0" is returned without checking it against valueRange.
                return "0";
            }

            @Override
            public int getIconResId() {
                return R.drawable.selector_exposure_compensation_button;
            }

            @Override
            public int getOrder() {
                // Display order across the controls: focus 0, white balance 1, ISO 2, exposure
                // time 3, compensation 4.
                return 4;
            }

            @Override
            public float getScale() {
                return 1.0f;
            }
        };
    }

    private static AbstractManualControlDescriptor createExposureTimeControl() {
        return new AbstractManualControlDescriptor() {
            @Override
            public CaptureRequest.Key getKey() {
                return CaptureRequest.SENSOR_EXPOSURE_TIME;
            }

            @Override
            public void loadValues(Resources resources, CameraCapabilities capabilities) {
                // Exposure times come from the capabilities rather than resources;
                // formatExposureTimes parses each one as a whole number of nanoseconds.
                values = capabilities.getExposureTimeValues();
                labels = ManualControlsFormatter.formatExposureTimes(resources, values);
                // The range is built from the last and first entries, so values[0] must be the
                // longest time; if it is not, Range throws IllegalArgumentException, and an empty
                // array throws ArrayIndexOutOfBoundsException.
                valueRange = new Range<>(Float.valueOf(values[values.length - 1]), Float.valueOf(values[0]));
                Timber.d("Creating Exposure Time with range [%.0f, %.0f]", valueRange.getLower(), valueRange.getUpper());
            }

            @Override
            public String getAutoLabel(Resources resources) {
                return resources.getString(R.string.pref_camera_exposuretime_auto);
            }


            @Override
            public String getDefaultValue(CameraCapabilities capabilities) {
                // One second is 1,000,000,000 ns, so the preferred default is 40,000,000 ns; it is
                // checked against the capability range, not valueRange.
                String defaultTime = String.valueOf(TimeUnit.SECONDS.toNanos(1) / 25);   //1/25s = 40ms
                if (capabilities.getExposureTimeRange().contains(Float.valueOf(defaultTime))) {
                    return defaultTime;
                }
                // Fallback is an eighth of the sum of the bounds, e.g. bounds 1,000,000 and
                // 1,000,000,000 ns give 125,125,000.
                float defaultValue = (valueRange.getLower() + valueRange.getUpper()) / 8.0f;
                return Float.toString(defaultValue);
            }

            @Override
            public ChangeSettingAction createChangeAction(String x) {
                // Exposure values are parsed as long nanoseconds.
                return ChangeSettingAction.withValue(ExposureTime.class, Long.parseLong(x));
            }

            @Override
            public ChangeSettingAction getAutoChangeAction() {
                return ChangeSettingAction.withValue(ExposureTime.class, ExposureTime.AUTO);
            }

            @Override
            public Class<? extends Setting<?>> getSettingClass() {
                return ExposureTime.class;
            }

            @Override
            public int getIconResId() {
                return R.drawable.selector_exposure_time_button;
            }

            @Override
            public int getOrder() {
                return 3;
            }

            @Override
            public float getScale() {
                return 0.1f;
            }
        };
    }

    private static AbstractManualControlDescriptor createIsoControl() {
        return new AbstractManualControlDescriptor() {
            @Override
            public CaptureRequest.Key getKey() {
                return CaptureRequest.SENSOR_SENSITIVITY;
            }

            @Override
            public void loadValues(Resources resources, CameraCapabilities capabilities) {
                // ISO uses the four-argument filters with false, so every in-range entry is kept
                // and no odd-length trimming happens.
                String[] isoValues = resources.getStringArray(R.array.pref_camera_iso_values);
                String[] labelsValues = resources.getStringArray(R.array.pref_camera_iso_labels);
                valueRange = capabilities.getIsoRange();
                values = ManualControlsFormatter.filterValuesInRange(valueRange, isoValues, false);
                labels = ManualControlsFormatter.filterLabelsInRange(valueRange, isoValues, labelsValues, false);
                Timber.d("Creating ISO with range [%.0f, %.0f]", valueRange.getLower(), valueRange.getUpper());
            }

            @Override
            public String getAutoLabel(Resources resources) {
                return resources.getString(R.string.pref_camera_iso_value_auto);
            }

            @Override
            public String getDefaultValue(CameraCapabilities capabilities) {
                // Default is the lowest ISO the device reports, written as a float string such as
                // "100.0"; createChangeAction parses it as a float and rounds, giving 100.
                return Float.toString(valueRange.getLower());
            }

            @Override
            public ChangeSettingAction createChangeAction(String x) {
                return ChangeSettingAction.withValue(Iso.class, Math.round(Float.parseFloat(x)));
            }

            @Override
            public ChangeSettingAction getAutoChangeAction() {
                // 0 is the value sent to the Iso setting for automatic sensitivity.
                return ChangeSettingAction.withValue(Iso.class, 0);
            }

            @Override
            public Class<? extends Setting<?>> getSettingClass() {
                return Iso.class;
            }

            @Override
            public int getIconResId() {
                return R.drawable.selector_iso_button;
            }

            @Override
            public int getOrder() {
                return 2;
            }
        };
    }

    private static AbstractManualControlDescriptor createWhiteBalanceControl() {
        return new AbstractManualControlDescriptor() {
            @Override
            public CaptureRequest.Key getKey() {
                return CaptureRequest.COLOR_CORRECTION_GAINS;
            }

            @Override
            public void loadValues(Resources resources, CameraCapabilities capabilities) {
                String[] colorTempValues = resources.getStringArray(R.array.pref_camera_white_balance_values);
                String[] labelsValues = resources.getStringArray(R.array.pref_camera_white_balance_labels);
                // Unlike the other controls, the white balance range comes from the first and last
                // entries of the resource array, not from the device, so the array must run from
                // highest to lowest temperature or Range throws.
                valueRange = new Range<>(Float.parseFloat(colorTempValues[colorTempValues.length - 1]), Float.parseFloat(colorTempValues[0]));
                // Filtering against a range made from the same array's end values keeps every
                // entry between them.
                values = ManualControlsFormatter.filterValuesInRange(valueRange, colorTempValues, false);
                labels = ManualControlsFormatter.filterLabelsInRange(valueRange, colorTempValues, labelsValues, false);
                Timber.d("Creating White Balance with range [%.0f, %.0f]", valueRange.getLower(), valueRange.getUpper());
            }

            @Override
            public String getAutoLabel(Resources resources) {
                return resources.getString(R.string.pref_camera_white_balance_value_auto);
            }

            @Override
            public String getDefaultValue(CameraCapabilities capabilities) {
                // 5000K when supported, otherwise the middle of the range
                String defaultTemperature = "5000";
                // The preferred 5000 is checked against the device temperature range; the fallback
                // is the midpoint of valueRange, e.g. 2000 to 8000 gives 5000.0.
                Range<Float> temperatureRange = capabilities.getWhiteBalanceTemperatureRange();
                if (temperatureRange.contains(Float.valueOf(defaultTemperature))) {
                    return defaultTemperature;
                }
                return Float.toString((valueRange.getLower() + valueRange.getUpper()) / 2);
            }

            @Override
            public ChangeSettingAction createChangeAction(String x) {
                // White balance values are parsed as whole-number Kelvin.
                return ChangeSettingAction.withValue(WhiteBalance.class, Integer.parseInt(x));
            }

            @Override
            public ChangeSettingAction getAutoChangeAction() {
                // Integer.MIN_VALUE is the marker value sent to the WhiteBalance setting for
                // automatic white balance.
                return ChangeSettingAction.withValue(WhiteBalance.class, Integer.MIN_VALUE);
            }

            @Override
            public Class<? extends Setting<?>> getSettingClass() {
                return WhiteBalance.class;
            }

            @Override
            public int getIconResId() {
                return R.drawable.selector_wb_button;
            }

            @Override
            public String getUnit() {
                return "K";
            }

            @Override
            public int getOrder() {
                return 1;
            }
        };
    }

    private static ManualControlDescriptor createManualFocusControl() {
        return new AbstractManualControlDescriptor() {
            @Override
            public CaptureRequest.Key getKey() {
                return CaptureRequest.LENS_FOCUS_DISTANCE;
            }

            @Override
            public void loadValues(Resources resources, CameraCapabilities capabilities) {
                // Focus values are generated rather than read from resources: steps of one
                // twenty-fourth of the span, walked down from the upper bound, so values[0] equals
                // the upper bound.
                valueRange = capabilities.getManualFocusRange();
                values = ManualControlsFormatter.buildValueSteps(valueRange, getScale(), true);
                // Every focus step shares the same label string.
                labels = new String[values.length];
                Arrays.fill(labels, resources.getString(R.string.pref_camera_manual_focus_value_manual));
                Timber.d("Creating Manual Focus with range [%.0f, %.0f]", valueRange.getLower(), valueRange.getUpper());
            }

            @Override
            public float getScale() {
                // Reads valueRange, so the result is only meaningful after loadValues has set it.
                // A zero-width range gives step 0, and buildValueSteps then computes (int) NaN + 1
                // = 1 entry.
                return (valueRange.getUpper() - valueRange.getLower()) / 24.0f;
            }

            @Override
            public String getAutoLabel(Resources resources) {
                return resources.getString(R.string.pref_camera_manual_focus_value_auto);
            }

            @Override
            public String getDefaultValue(CameraCapabilities capabilities) {
                // Default is the upper bound of the focus range, which is also the first generated
                // step.
                return Float.toString(valueRange.getUpper());
            }

            @Override
            public ChangeSettingAction createChangeAction(String x) {
                return ChangeSettingAction.withValue(ManualFocus.class, Float.parseFloat(x));
            }

            @Override
            public ChangeSettingAction getAutoChangeAction() {
                // ManualFocus.OFF is the value sent for automatic focus.
                return ChangeSettingAction.withValue(ManualFocus.class, ManualFocus.OFF);
            }

            @Override
            public Class<? extends Setting<?>> getSettingClass() {
                return ManualFocus.class;
            }

            @Override
            public int getIconResId() {
                return R.drawable.selector_manual_focus_button;
            }

            @Override
            public int getOrder() {
                return 0;
            }

        };
    }

    static Set<ManualControlDescriptor> getManualControls(CameraStore cameraStore) {
        // Only the capabilities stored under the key "0" are consulted, whichever camera is
        // active.
        CameraCapabilities mCapabilities = cameraStore.state().capabilities.get("0");
        // A HashSet keeps no insertion order; getOrder on each descriptor is the ordering value.
        Set<ManualControlDescriptor> controls = new HashSet<>();
        if (mCapabilities.isManualFocusSupported2()) {
            controls.add(createManualFocusControl());
        }
        if (mCapabilities.isManualWhiteBalanceSupported()) {
            controls.add(createWhiteBalanceControl());
        }
        if (mCapabilities.isHdrSceneSupported()) {
            controls.add(createIsoControl());
        }
        if (mCapabilities.isManualExposureSupported()) {
            controls.add(createExposureTimeControl());
        }
        if (mCapabilities.isExposureCompensationSupported()) {
            controls.add(createExposureCompensationControl());
        }
        return controls;
    }

    /**
     * Returns the same instance typed as its supertype, so it can be supplied where a Plugin is
     * required.
     */
    static Plugin asCommonPlugin(ManualControlsPlugin plugin) {
        return plugin;
    }
}
