package com.bq.camera3.camera.rotation;

import android.content.Context;
import android.view.OrientationEventListener;

import com.bq.camera3.flux.Store;

/**
 * Follows the orientation sensor and keeps the device orientation rounded to the nearest quarter
 * turn. Readings within the dead zone around the 45 degree boundaries keep the previous value, so
 * the UI does not flicker between two orientations.
 */
public class RotationStore extends Store<RotationState> {

    private static final int DEAD_ZONE = 10;

    private final Context context;
    private OrientationEventListener orientationListener;

    public RotationStore(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = roundOrientation(degrees, state().orientation);
                if (orientation != state().orientation) {
                    setState(new RotationState(orientation));
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /**
     * Rounds to the nearest multiple of 90, but only leaves the current orientation once the
     * reading is more than 45 + DEAD_ZONE degrees away from it.
     */
    static int roundOrientation(int degrees, int current) {
        int distance = Math.abs(degrees - current);
        distance = Math.min(distance, 360 - distance);
        if (distance <= 45 + DEAD_ZONE) {
            return current;
        }
        return ((degrees + 45) / 90 * 90) % 360;
    }
}
