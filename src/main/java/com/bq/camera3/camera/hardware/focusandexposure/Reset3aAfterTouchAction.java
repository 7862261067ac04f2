/*
 * Flux action asking for 3A to be reset after a touch, with an optional force flag.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import com.bq.camera3.flux.Action;

public class Reset3aAfterTouchAction implements Action {


    /**
     * Stays false with the no-argument constructor; only the boolean constructor or direct
     * assignment changes it.
     */
    public boolean forceReset = false;

    public Reset3aAfterTouchAction() {
    }

    public Reset3aAfterTouchAction(boolean forceReset) {
        this.forceReset = forceReset;
    }

    @Override
    public String toString() {
        return "Reset3aAfterTouchAction{" +
                "forceReset=" + forceReset +
                '}';
    }
}
