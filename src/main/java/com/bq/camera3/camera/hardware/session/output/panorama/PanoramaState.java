/*
 * Mutable holder for the panorama session: the output reader and size, the capture and engine
 * status, the progress and offsets, the direction, timing and the final result. The copy
 * constructor gives a shallow snapshot, and reset clears the per-capture fields while keeping the
 * reader, size and engine status.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import android.graphics.Bitmap;
import android.media.ImageReader;
import android.util.Size;

public class PanoramaState {

    public enum PanoramaResult {
        SUCCESS,
        TOO_FAST,
        WRONG_DIRECTION
    }

    public enum EngineStatus {
        IDLE,
        READY
    }

    public enum PanoramaStatus {
        IDLE,
        PANORAMA_IN_PROGRESS,
        PANORAMA_FINISHING,
        PANORAMA_CANCELING;

        /**
         * Both finishing and canceling count as finishing, so code that checks this treats a
         * cancel the same as a normal end.
         */
        public boolean isFinishing() {
            return this == PANORAMA_FINISHING || this == PANORAMA_CANCELING;
        }
    }

    public ImageReader imageReader;
    public Size panoramaSize;

    public PanoramaStatus status = PanoramaStatus.IDLE;
    public EngineStatus engineStatus = EngineStatus.IDLE;
    public Bitmap previewBitmap;
    public int progress;
    public int offsetX;
    public int offsetY;
    public int direction;
    public boolean closeAfterFinishing;
    public long startingTime;
    public int initialDirection;
    public PanoramaResult result;

    /**
     * The default constructor leaves result null and direction 0; reset later sets them to SUCCESS
     * and -1.
     */
    public PanoramaState() {
        this.closeAfterFinishing = false;
        this.startingTime = 0;
        this.initialDirection = -1;
    }

    /**
     * Copies references, so the copy shares the same ImageReader and Bitmap objects as the source.
     */
    public PanoramaState(PanoramaState state) {
        this.imageReader = state.imageReader;
        this.panoramaSize = state.panoramaSize;
        this.status = state.status;
        this.engineStatus = state.engineStatus;
        this.previewBitmap = state.previewBitmap;
        this.progress = state.progress;
        this.offsetX = state.offsetX;
        this.offsetY = state.offsetY;
        this.direction = state.direction;
        this.closeAfterFinishing = state.closeAfterFinishing;
        this.startingTime = state.startingTime;
        this.initialDirection = state.initialDirection;
        this.result = state.result;
    }

    /**
     * Clears only the per-capture fields; imageReader, panoramaSize and engineStatus keep their
     * values, so an open reader survives a reset.
     */
    public void reset() {
        this.status = PanoramaStatus.IDLE;
        this.previewBitmap = null;
        this.progress = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.direction = -1;
        this.closeAfterFinishing = false;
        this.startingTime = 0;
        this.initialDirection = -1;
        this.result = PanoramaResult.SUCCESS;
    }

    @Override
    public String toString() {
        return "PanoramaState{" +
                "imageReader=" + imageReader +
                ", panoramaSize=" + panoramaSize +
                ", status=" + status +
                ", engineStatus=" + engineStatus +
                ", previewBitmap=" + previewBitmap +
                ", progress=" + progress +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", direction=" + direction +
                ", closeAfterFinishing=" + closeAfterFinishing +
                ", startingTime=" + startingTime +
                ", initialDirection=" + initialDirection +
                ", result=" + result +
                '}';
    }
}
