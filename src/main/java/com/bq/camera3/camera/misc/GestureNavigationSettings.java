package com.bq.camera3.camera.misc;

import android.content.ContentResolver;
import android.provider.Settings;

import java.lang.reflect.Field;

/**
 * Reads a system setting that is not part of the public API and tells
 * whether gesture navigation is turned on.
 */
public class GestureNavigationSettings {
    // Null when the platform does not define the setting
    public static final String gestureSettingName = lookupGestureSettingName();

    public static boolean isGestureNavigationEnabled(ContentResolver resolve) {
        // A platform without the setting counts as gesture navigation being off.
        if (gestureSettingName == null) return false;

        // A missing value defaults to 0, so only a stored 1 counts as on.
        int val = Settings.System.getInt(resolve, gestureSettingName, 0);
        return val == 1;
    }

    /**
     * Looks the field up by reflection because it is not in the public API; any failure returns
     * null.
     */
    private static String lookupGestureSettingName() {
        try {
            Class<?> systemClass = Settings.System.class;
            Field systemClassNavigationbarGesture = systemClass.getDeclaredField("OS_ACTION_NAVIGATIONBAR_GESTURE");
            String result = (String) systemClassNavigationbarGesture.get(null);
            return result;
        } catch (Exception ignored) {
            // Ignore
        }
        return null;
    }
}
