package com.bq.camera3.camera.codescanner;

import android.media.Image;
import android.util.Size;

import io.reactivex.processors.PublishProcessor;

import com.google.zxing.Result;

import java.util.List;

/**
 * Interface to handle camera code scan
 */
public interface CodeScanner {

    /**
     * Set the code formats that will be scanned by the camera
     *
     * @param scanFormats list with the scan formats
     */
    void setScanFormats(List<String> scanFormats);

    /**
     * Sets the preview size to be able to compute the bounds of the framingRect to decode barcodes
     * @param size the preview size
     */
    void setPreviewSize(Size size);

    /**
     * Scan the image and emit the code found through {@link #getResults()}
     * @param image camera frame
     */
    void scanImage(Image image);

    /**
     * Stream on which scanImage emits each decoded code.
     */
    PublishProcessor<Result> getResults();
}
