package com.bq.camera3.util;

import android.view.KeyEvent;

/**
 * Key code tests for the hardware shutter triggers.
 */
public class KeyCodeChecks {

    /**
     * Returns true if the keyCode is Volume Up or Down.
     */
    public static boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Returns true if the keyCode is the Camera button.
     */
    public static boolean isCameraKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CAMERA;
    }
}
