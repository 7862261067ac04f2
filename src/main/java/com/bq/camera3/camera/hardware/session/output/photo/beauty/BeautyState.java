/*
 * Holds the beauty output state: the preview status and two image readers, one for still snapshots
 * and one for preview frames, both null until something sets them.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.media.ImageReader;

public class BeautyState {

    /**
     * Starts as NOT_READY; READY and ERROR are the only other values the enum allows.
     */
    public PreviewStatus previewStatus = PreviewStatus.NOT_READY;

    public ImageReader imageReaderSnapshot = null;
    public ImageReader imageReaderPreview = null;

    @Override
    public String toString() {
        return "BeautyState{"
                + "previewStatus=" + previewStatus
                + ", imageReaderSnapshot=" + imageReaderSnapshot
                + ", imageReaderPreview=" + imageReaderPreview

                + '}';
    }

    public enum PreviewStatus {NOT_READY, READY, ERROR}

    // Copies the image readers only; the preview status starts again as NOT_READY.
    BeautyState(final BeautyState state) {
        imageReaderSnapshot = state.imageReaderSnapshot;
        imageReaderPreview = state.imageReaderPreview;
    }

    public BeautyState() {

    }

}
