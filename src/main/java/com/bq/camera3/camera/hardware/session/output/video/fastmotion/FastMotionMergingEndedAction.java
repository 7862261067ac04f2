/*
 * Carries the outcome of a fast-motion merge; MediaMergerStore turns a true success into a SUCCESS
 * status and false into ERROR.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import com.bq.camera3.flux.Action;

public class FastMotionMergingEndedAction implements Action {

    public final boolean success;

    public FastMotionMergingEndedAction(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "FastMotionMergingEndedAction{" +
            "success=" + success +
            '}';
    }
}
