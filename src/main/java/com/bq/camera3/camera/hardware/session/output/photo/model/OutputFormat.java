/*
 * Lists the output kinds an encoded photo can have; JpegCaptureSession uses JPEG and DNG.
 */
package com.bq.camera3.camera.hardware.session.output.photo.model;

public enum OutputFormat {
    JPEG,

    YUV,

    PANORAMA,

    BURST,

    DNG
}
