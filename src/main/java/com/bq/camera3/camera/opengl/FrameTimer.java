/*
 * Holds per-frame timing state, starting with timestamp -1, zero elapsed and enabled.
 */
package com.bq.camera3.camera.opengl;

public class FrameTimer {

    private long timestampNanos = -1;
    private long elapsedNanos = 0;
    private boolean enabled = true;
}
