package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.bq.camera3.camera.hardware.session.output.photo.ImageMirroring;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;

/**
 * Interfaz del handler encargado del HDR.
 */
interface HdrCaptureProcessor extends ImageMirroring, PhotoCaptureSession {
}
