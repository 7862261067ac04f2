/*
 * A flux action that carries a new VideoState snapshot status and, optionally, the error behind
 * it; toString prints both for logging.
 */
package com.bq.camera3.camera.hardware.session.output.photo.snapshot;

import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.flux.Action;

public class SnapshotStatusChangedAction implements Action {

    public VideoState.SnapshotStatus status;
    Throwable error;

    /**
     * For status changes without an error; error stays null.
     */
    public SnapshotStatusChangedAction(VideoState.SnapshotStatus status) {
        this(status, null);
    }

    public SnapshotStatusChangedAction(VideoState.SnapshotStatus status, Throwable error) {
        this.status = status;
        this.error = error;
    }

    @Override
    public String toString() {
        return "SnapshotStatusChangedAction{" +
                "status=" + status +
                ", error=" + error +
                '}';
    }
}
