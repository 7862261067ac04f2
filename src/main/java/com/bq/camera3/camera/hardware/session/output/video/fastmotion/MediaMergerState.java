/*
 * Mutable holder for the progress of a merge, starting at IDLE.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

public class MediaMergerState {
    public MergingStatus status = MergingStatus.IDLE;

    public MediaMergerState() {
    }

    /**
     * Copies only status, so later changes to the copy leave other untouched; a null other throws
     * NullPointerException.
     */
    public MediaMergerState(MediaMergerState other) {
        this.status = other.status;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MediaMergerState{");
        sb.append("mergingStatus=").append(this.status);
        sb.append('}');
        return sb.toString();
    }

    public enum MergingStatus {
        IDLE,
        PROCESSING,
        SUCCESS,
        ERROR
    }
}
