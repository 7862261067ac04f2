/*
 * Describes one manual camera control: the capture request key it drives, its icon, the value and
 * label arrays it fills from resources and camera capabilities, and the actions that set a chosen
 * value or return the setting to auto. The abstract base supplies the shared auto label, the array
 * getters and a fixed empty unit. Subclasses must assign the protected arrays in loadValues, so
 * that call has to come before getValues or getLabels.
 */
package com.bq.camera3.camera.manualcontrols;

import android.content.res.Resources;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Setting;
import com.infinix.bqcamera.R;

public interface ManualControlDescriptor {

    CaptureRequest.Key getKey();

    int getIconResId();

    String getAutoLabel(Resources resources);

    /**
     * Must run before getValues and getLabels, because the plugin reads both arrays right after
     * calling it.
     */
    void loadValues(Resources resources, CameraCapabilities capabilities);

    String[] getValues();

    String[] getLabels();

    String getUnit();

    String getDefaultValue(CameraCapabilities capabilities);

    ChangeSettingAction createChangeAction(String value);

    ChangeSettingAction getAutoChangeAction();

    Class<? extends Setting<?>> getSettingClass();

    /**
     * Buttons are laid out in ascending order of this number.
     */
    int getOrder();

    abstract class AbstractManualControlDescriptor implements ManualControlDescriptor {
        protected String[] values;
        protected String[] labels;
        protected Range<Float> valueRange;
        /**
         * Always empty here, so getUnit returns an empty string unless a subclass overrides it.
         */
        private final String unit = "";
        private final float scale = 100;

        @Override
        public String getAutoLabel(Resources resources) {
            return resources.getString(R.string.pref_camera_default_auto);
        }

        @Override
        public String[] getValues() {
            return values;
        }

        @Override
        public String[] getLabels() {
            return labels;
        }

        @Override
        public String getUnit() {
            return unit;
        }

        public float getScale() {
            return scale;
        }
    }
}
