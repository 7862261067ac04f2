/*
 * Because it extends InterruptedException, any handler for interruption also catches it.
 */
package com.bq.camera3.camera.hardware.session.output.buffer;

public class CaptureFailedException extends InterruptedException {

}
