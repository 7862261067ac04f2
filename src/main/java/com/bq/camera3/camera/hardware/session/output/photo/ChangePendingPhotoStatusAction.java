/*
 * Flux action that carries one PhotoState.PhotoStatus in a package-private field; toString prints
 * that status.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.flux.Action;

public class ChangePendingPhotoStatusAction implements Action {

    PhotoState.PhotoStatus status;

    public ChangePendingPhotoStatusAction(PhotoState.PhotoStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ChangePendingPhotoStatusAction{" +
                "status=" + status +
                '}';
    }
}
