/*
 * Flux action that reports a new PhotoState.PhotoStatus together with an optional Throwable; the
 * one-argument constructor passes null as the error, and toString prints both.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.flux.Action;

public class PhotoStatusChangedAction implements Action {

    Throwable error;
    PhotoState.PhotoStatus status;

    public PhotoStatusChangedAction(PhotoState.PhotoStatus status) {
        this(status, null);
    }

    public PhotoStatusChangedAction(PhotoState.PhotoStatus status, Throwable error) {
        this.status = status;
        this.error = error;
    }

    @Override
    public String toString() {
        return "PhotoStatusChangedAction{" +
                "status=" + status +
                ", error=" + error +
                '}';
    }
}
