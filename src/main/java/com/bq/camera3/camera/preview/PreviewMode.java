/*
 * PreviewMode lists the photo preview modes shown as tabs, each with a tab title resource and an
 * availability flag. getTabAvailableModes() and getTabIndex() both walk values() in declaration
 * order and skip unavailable modes. Because of this, a mode's tab index always matches its
 * position in the available array. toCaptureMode() maps each tab to the CameraMode used for the
 * capture session.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.util.ArrayList;

public enum PreviewMode {
    PHOTO_MANUAL(R.string.pref_camera_mode_manual, true),
    /**
     * Portrait availability is read from the device profile once, when the enum class initialises,
     * and does not change afterwards.
     */
    PHOTO_PORTRAIT(R.string.pref_camera_mode_portrait, DeviceUtils.getDeviceProfile().lens.getPortraitSupported()
            || DeviceUtils.getDeviceProfile().lens.isSingleCameraBokeh()),
    PHOTO_AUTO(R.string.pref_camera_mode_auto, true),
    PHOTO_BEAUTY(R.string.pref_camera_mode_beauty, true),
    PANORAMA(R.string.pref_camera_mode_panorama, true);
    ;

    final int tabNameId;
    final boolean isTabAvailable;

    PreviewMode(int tabNameId, boolean isTabAvailable) {
        this.tabNameId = tabNameId;
        this.isTabAvailable = isTabAvailable;
    }

    public int getTabNameId() {
        return tabNameId;
    }

    public boolean isTabAvailable() {
        return isTabAvailable;
    }

    /**
     * A new array is built on each call, in declaration order, holding only the available modes.
     */
    public static PreviewMode[] getTabAvailableModes() {
        ArrayList<PreviewMode> modes = new ArrayList<>();
        for (PreviewMode mode : PreviewMode.values()) {
            if (mode.isTabAvailable()) {
                modes.add(mode);
            }
        }
        return modes.toArray(new PreviewMode[modes.size()]);
    }

    /**
     * Counts the available modes declared before this one. For example, if portrait is
     * unavailable, PHOTO_AUTO sees PHOTO_MANUAL (count 1), skips PHOTO_PORTRAIT, and returns 1,
     * its slot in getTabAvailableModes().
     */
    public int getTabIndex() {
        int index = 0;
        for (PreviewMode mode : PreviewMode.values()) {
            if (this.equals(mode)) {
                return index;
            } else if (mode.isTabAvailable()) {
                index++;
            }
        }
        return -1;
    }

    /**
     * PHOTO_PORTRAIT maps to CameraMode.PORTRAIT; every other constant maps to the CameraMode of
     * the same name.
     */
    public CameraMode toCaptureMode() {
        switch (this) {
            case PHOTO_MANUAL:
                return CameraMode.PHOTO_MANUAL;
            case PHOTO_AUTO:
                return CameraMode.PHOTO_AUTO;
            case PANORAMA:
                return CameraMode.PANORAMA;
            case PHOTO_PORTRAIT:
                return CameraMode.PORTRAIT;
            case PHOTO_BEAUTY:
                return CameraMode.PHOTO_BEAUTY;
            default:
                return CameraMode.PHOTO_AUTO;
        }
    }
}
