/*
 * Names the kinds of capture the pipeline can track; JpegCaptureSession counts JPEG and DNG
 * through the pipeline controller.
 */
package com.bq.camera3.camera.hardware.session.output.photo.model;

public enum CaptureType {
    ANY,

    YUV,

    JPEG,

    DNG,

    HDR,

    BURST,

    WDR,

    PHOTOSOLID,

    LUCKY_SHOT,

    SNAPSHOT,

    BEAUTY,

    BOKEH_DUALCAM,

    BOKEH_SINGLECAM,

    AUX_CAMERA,
}
