/*
 * Bitmap and coordinate helpers for panorama capture, each keyed on the pair of phone rotation and
 * sensor orientation. scaleAndRotate and scaleAndRotateInverse scale a preview bitmap and then
 * turn it with a matrix chosen from that pair. adjustOffsets remaps engine offsets into screen
 * axes using the same pairings, and lookupTableValue reads an image orientation from the rotation
 * table in PanoramaJniInterface. createStorageItem wraps a finished panorama's memory block into
 * PhotoData, and the remaining predicates test integer codes against fixed values.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.ralrator.memory.MemoryBlock;

import java.util.concurrent.TimeUnit;

/**
 * Helpers that map panorama output between sensor and phone orientations.
 */
class PanoramaUtils {

    /**
     * Scales first, then rotates or flips according to phone rotation and sensor orientation; any
     * other pairing is only scaled.
     */
    public static Bitmap scaleAndRotate(Bitmap tmpPreviewBitmap, int panoramaPreviewScaledWidth, int panoramaPreviewScaledHeight, int phoneRotation,
            int sensorOrientation) {
        Matrix matrix;
        matrix = new Matrix();
        // Both pairings here differ by 90 degrees between phone and sensor, so they share one
        // turn. For example, phone 90 with sensor 0 rotates the scaled bitmap by 90.
        if ((phoneRotation == 90 && sensorOrientation == 0) || phoneRotation == 270 && sensorOrientation == 180) {
            matrix.postRotate(90);
        } else if ((phoneRotation == 90 && sensorOrientation == 180) || (phoneRotation == 270 && sensorOrientation == 0)) {
            // The pairings 90/180 and 270/0 differ by 270 degrees, so they share the opposite
            // turn.
            matrix.postRotate(270);
        } else if ((phoneRotation == 90 && sensorOrientation == 90) || (phoneRotation == 270 && sensorOrientation == 270)) {
            // The two scales together amount to a 180-degree turn.
            matrix.postScale(1.0f, -1.0f);
            matrix.postScale(-1.0f, 1.0f);
        }
        // Rotating 90 or 270 swaps the output dimensions, so a 320x240 scale becomes a 240x320
        // bitmap.
        tmpPreviewBitmap = Bitmap.createScaledBitmap(tmpPreviewBitmap, panoramaPreviewScaledWidth, panoramaPreviewScaledHeight, true);
        // The matrix is applied to the already scaled bitmap, so the rotation works on the scaled
        // width and height rather than the source size.
        return Bitmap.createBitmap(tmpPreviewBitmap, 0, 0, tmpPreviewBitmap.getWidth(), tmpPreviewBitmap.getHeight(), matrix, true);
    }

    /**
     * Uses the opposite rotation to scaleAndRotate for the 0 and 180 sensor cases; unlike
     * scaleAndRotate it adds no flip for the 90 and 270 cases.
     */
    public static Bitmap scaleAndRotateInverse(Bitmap tmpPreviewBitmap, int panoramaPreviewScaledWidth, int panoramaPreviewScaledHeight, int phoneRotation,
            int sensorOrientation) {

        Matrix matrix;
        matrix = new Matrix();
        // The angles are swapped relative to scaleAndRotate. Running scaleAndRotate and then this
        // method on the same 0 or 180 pairing leaves the bitmap in its starting orientation, apart
        // from scaling.
        if ((phoneRotation == 90 && sensorOrientation == 0) || phoneRotation == 270 && sensorOrientation == 180) {
            matrix.postRotate(270);
        } else if ((phoneRotation == 90 && sensorOrientation == 180) || (phoneRotation == 270 && sensorOrientation == 0)) {
            matrix.postRotate(90);
        }
        tmpPreviewBitmap = Bitmap.createScaledBitmap(tmpPreviewBitmap, panoramaPreviewScaledWidth, panoramaPreviewScaledHeight, true);
        return Bitmap.createBitmap(tmpPreviewBitmap, 0, 0, tmpPreviewBitmap.getWidth(), tmpPreviewBitmap.getHeight(), matrix, true);

    }

    /**
     * The recorded duration runs from startingTime to the moment this method runs, so calling it
     * later lengthens the stored value. startingTime also becomes the generation timestamp.
     */
    public static PhotoData createStorageItem(long startingTime, int panoramaMode, int panoramaProgress, int panoramaInitialDirection,
            PanoramaState.PanoramaResult panoramaResult, Size panoramaSize, boolean gpsLocationRequired, Location geoLocation, boolean secure,
            MemoryBlock block) {
        // Whole seconds, truncated; a 2.9 s capture records 2.
        int duration = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startingTime);
        CaptureInfo.Builder builder = new CaptureInfo.Builder(geoLocation, panoramaMode, false)
                .setPhotoMode(CameraMode.PANORAMA)
                .setGenerationTimestamp(startingTime)
                .setInitialDirection(panoramaInitialDirection)
                .setPercentageCompleted(panoramaProgress)
                .setPanoramaResult(panoramaResult)
                .setDuration(duration)
                .setGeolocation(gpsLocationRequired)
                .setSecureMode(secure);
        return new PhotoData(block, panoramaSize, null, OutputFormat.PANORAMA, builder.build());
    }

    /**
     * Maps engine offsets into screen axes for the given phone rotation and sensor orientation;
     * returns {x, y}, unchanged for any other pairing.
     */
    static int[] adjustOffsets(int offsetX, int offsetY, int phoneRotation, int sensorOrientation) {
        int absOffsetY;
        int absOffsetX;

        // The array is filled only at the end, from the possibly rewritten parameters, so every
        // path, including an unmatched pairing, returns two elements.
        int[] offsets = new int[2];

        if ((phoneRotation == 90 && sensorOrientation == 0) || (phoneRotation == 270 && sensorOrientation == 180)) {
            // offsets must be swapped
            absOffsetY = Math.abs(offsetY);
            absOffsetX = Math.abs(offsetX);
            // An offset of exactly zero on either axis never matches the sign tests and falls
            // through to the last branch.
            if (offsetX > 0 && offsetY > 0) { // COORDINATE 1
                // Example: x=5, y=3 becomes x=3, y=-5.
                offsetX = absOffsetY;
                offsetY = absOffsetX * -1;
            } else if (offsetX < 0 && offsetY < 0) { // COORDINATE 3
                // Example: x=-5, y=-3 becomes x=-3, y=5.
                offsetX = absOffsetY * -1;
                offsetY = absOffsetX;
            } else if (offsetX > 0 && offsetY < 0) {
                // Example: x=5, y=-3 becomes x=-3, y=-5.
                offsetX = absOffsetY * -1;
                offsetY = absOffsetX * -1;
            } else {
                // Covers x<0 with y>0 and any zero offset. For example, x=-5, y=3 becomes x=3,
                // y=5, and x=0, y=3 becomes x=3, y=0.
                offsetX = absOffsetY;
                offsetY = absOffsetX;
            }
        } else if ((phoneRotation == 90 && sensorOrientation == 180) || (phoneRotation == 270 && sensorOrientation == 0)) {
            // offsets must be swapped
            absOffsetY = Math.abs(offsetY);
            absOffsetX = Math.abs(offsetX);
            // When both offsets are negative, the x magnitude is negated up front so the final
            // branch yields offsetY = -|x|.
            if (offsetX < 0 && offsetY < 0) {
                absOffsetX = absOffsetX * -1;
            }
            if (offsetX > 0 && offsetY > 0) { // COORDINATE 1

                // Example: x=5, y=3 becomes x=-3, y=5.
                offsetX = absOffsetY * -1;
                offsetY = absOffsetX;
            } else if (offsetX < 0 && offsetY > 0) {
                // Example: x=-5, y=3 becomes x=-3, y=-5.
                offsetX = absOffsetY * -1;
                offsetY = absOffsetX * -1;
            } else {
                // Catches x>0 with y<0, the both-negative case and zeros. For example, x=5, y=-3
                // becomes x=3, y=5, and x=-5, y=-3 becomes x=3, y=-5.
                offsetX = absOffsetY;
                offsetY = absOffsetX;
            }
        } else if ((phoneRotation == 90 && sensorOrientation == 90) || (phoneRotation == 270 && sensorOrientation == 270)) {
            // offsets must be inverted
            offsetX *= -1;
            offsetY *= -1;
        }
        offsets[0] = offsetX;
        offsets[1] = offsetY;

        return offsets;
    }

    // Each table row: phone orientation, sensor orientation, direction, image orientation
    static int lookupTableValue(int direction, int phoneOrientation, int sensorOrientation) {

        // The first row matching all three keys wins and later duplicates are ignored. The
        // argument order puts direction first, while each row stores it in column 2.
        int imageOrientation = -1; //unknown image orientation
        for (int i = 0; i < PanoramaJniInterface.rotationTable.length; i++) {
            if ((PanoramaJniInterface.rotationTable[i][0] == phoneOrientation)
                    && (PanoramaJniInterface.rotationTable[i][1] == sensorOrientation)
                    && (PanoramaJniInterface.rotationTable[i][2] == direction)) {
                imageOrientation = PanoramaJniInterface.rotationTable[i][3];
                break;
            }
        }
        return imageOrientation;
    }

    /**
     * True if any bit of the mask 0xF000 is set.
     */
    static boolean hasCameraFlags(int in_flags) {
        // Example: 0x1000 and 0x8000 both give true, while 0x0FFF gives false.
        return ((in_flags & 0x7000) != 0 || (in_flags & 0x8000) != 0);
    }

    static boolean isSpecialFormat(int code) {
        // 28676 appears both here and in isEngineError, so one code can satisfy both predicates.
        return code == 28676 || code == 32896;
    }

    static boolean isEngineError(int code) {
        return code == 28673 || code == 28675 || code == 28676 || code == 28677
                || code == 28678 || code == 28679;
    }
}
