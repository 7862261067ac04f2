/*
 * Recording kinds; SlowMotionOutput stamps its finished configs with SLOW_MOTION.
 */
package com.bq.camera3.camera.hardware.session.output.video.config;

/**
 * Possible recoridng types.
 */
public enum RecordingMode {
    ANY,
    VIDEO,
    FAST_MOTION,
    SLOW_MOTION,
    TIME_LAPSE
}
