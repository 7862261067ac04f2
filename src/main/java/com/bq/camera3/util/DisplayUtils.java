package com.bq.camera3.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Size;

/**
 * Sizes of the display the activity is shown on.
 */
public class DisplayUtils {

    /**
     * The full size of the display in pixels, system bars included.
     */
    public static Size getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * The height of the system navigation bar in pixels, or 0 when the system declares none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
