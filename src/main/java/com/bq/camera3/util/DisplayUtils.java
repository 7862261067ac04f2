/*
 * Static helpers reading display metrics from an Activity: the full display size from its window
 * manager, and the navigation bar height from the framework's dimen resource.
 */
package com.bq.camera3.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Size;

/**
 * Sizes of the activity's display.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The real size of the display in pixels, system bars included.
     */
    public static Size getScreenSize(Activity activity) {
        final Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * The system's navigation bar height in pixels, 0 where the system defines none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        final Resources res = activity.getResources();
        // The resource holds the configured height whether or not the bar is showing;
        // getIdentifier gives 0 when no such resource exists.
        final int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
