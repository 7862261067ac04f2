/*
 * Checked exception that carries only a message and no cause.
 */
package com.bq.camera3.camera.storage;

public class NotEnoughSpaceException extends Exception {
    public NotEnoughSpaceException(String message) {
        super(message);
    }
}
