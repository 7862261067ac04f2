package com.bq.camera3.camera.misc;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads how the system navigation is set up.
 */
public class NavigationUtils {

    /**
     * The secure setting that holds the navigation mode, and its value for gestures.
     */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAVIGATION_MODE_GESTURAL = 2;

    public static boolean isGestureNavigationEnabled(ContentResolver contentResolver) {
        return Settings.Secure.getInt(contentResolver, NAVIGATION_MODE, 0) == NAVIGATION_MODE_GESTURAL;
    }
}
