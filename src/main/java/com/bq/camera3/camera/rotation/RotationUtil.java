package com.bq.camera3.camera.rotation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Orientation arithmetic for captures and recordings, and the counter-rotation of views so they
 * stay upright while the activity itself stays in portrait.
 *
 * All orientations are in degrees. The device orientation is clockwise from the natural position;
 * the sensor orientation is the one the camera characteristics report.
 */
public final class RotationUtil {

    private static final long ROTATION_ANIMATION_MS = 300;

    private RotationUtil() {
    }

    public static boolean isPortrait(int orientation) {
        return orientation % 180 == 0;
    }

    /**
     * The clockwise rotation that brings a sensor image upright for the given device orientation.
     * The device orientation is first rounded to a quarter turn; a front camera is mirrored, so its
     * device orientation counts the other way.
     */
    public static int computeRotation(boolean isFront, int deviceRotation, int sensorOrientation) {
        int device = ((deviceRotation + 45) / 90 * 90) % 360;
        if (isFront) {
            device = -device;
        }
        return (sensorOrientation + device + 360) % 360;
    }

    private static boolean isFrontLens(int lensFacing) {
        return lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    public static int getJpegOrientation(int sensorOrientation, int deviceOrientation, int lensFacing) {
        return computeRotation(isFrontLens(lensFacing), deviceOrientation, sensorOrientation);
    }

    public static int getJpegOrientation(boolean facingBack, int deviceRotation, int sensorOrientation) {
        return computeRotation(!facingBack, deviceRotation, sensorOrientation);
    }

    public static int getJpegRotation(int sensorOrientation, int orientation, int lensFacing) {
        return computeRotation(isFrontLens(lensFacing), orientation, sensorOrientation);
    }

    public static int getJpegRotation(boolean isFront, int rotation, int sensorOrientation) {
        return computeRotation(isFront, rotation, sensorOrientation);
    }

    public static int computeJpegRotation(boolean isFront, int deviceOrientation, int sensorOrientation) {
        return computeRotation(isFront, deviceOrientation, sensorOrientation);
    }

    public static int getRotationCompensation(boolean isFront, int rotation, int sensorOrientation) {
        return computeRotation(isFront, rotation, sensorOrientation);
    }

    public static int getOrientationHint(int sensorOrientation, int rotation, int lensFacing) {
        return computeRotation(isFrontLens(lensFacing), rotation, sensorOrientation);
    }

    public static int getOrientationHint(int sensorOrientation, int rotation, boolean isFront) {
        return computeRotation(isFront, rotation, sensorOrientation);
    }

    public static int getOrientationHint(boolean isFront, int rotation, int sensorOrientation) {
        return computeRotation(isFront, rotation, sensorOrientation);
    }

    public static int computeOrientation(int sensorOrientation, int deviceOrientation, boolean isFront) {
        return computeRotation(isFront, deviceOrientation, sensorOrientation);
    }

    public static int getOrientation(int sensorOrientation, int orientation, boolean isFront) {
        return computeRotation(isFront, orientation, sensorOrientation);
    }

    public static int rotate(boolean isFront, int deviceRotation, int sensorOrientation) {
        return computeRotation(isFront, deviceRotation, sensorOrientation);
    }

    /**
     * Degrees to the EXIF orientation tag; anything that is not a quarter turn reads as normal.
     */
    public static int toExifOrientation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Counter-rotates the view by the device orientation, animating along the shortest way.
     */
    public static void applyRotation(View view, int rotation) {
        if (view == null) {
            return;
        }
        float current = view.getRotation();
        float target = -rotation;
        float delta = ((target - current) % 360 + 540) % 360 - 180;
        view.animate().rotation(current + delta).setDuration(ROTATION_ANIMATION_MS).start();
    }

    public static void rotateView(View view, int rotation) {
        applyRotation(view, rotation);
    }

    /**
     * Counter-rotates a container's children, each about its own centre, or the view itself when
     * it is not a container.
     */
    public static void rotate(View view, int rotation) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyRotation(group.getChildAt(i), rotation);
            }
        } else {
            applyRotation(view, rotation);
        }
    }

    /**
     * Lets the activity follow the sensor, for screens such as the settings that are laid out for
     * every orientation.
     */
    public static void applyRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Back to the portrait the camera screen is laid out in.
     */
    public static void resetRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
