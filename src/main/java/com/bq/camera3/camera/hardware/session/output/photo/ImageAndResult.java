/*
 * Holds an Image together with a TotalCaptureResult in two public, mutable fields that the
 * constructor sets as given.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

public class ImageAndResult {
    public Image image;
    public TotalCaptureResult result;

    public ImageAndResult(Image image, TotalCaptureResult result) {
        this.image = image;
        this.result = result;
    }
}
