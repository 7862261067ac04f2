/*
 * Flux action naming which 3A trigger to fire, as one of four enum kinds.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import com.bq.camera3.flux.Action;

public class Request3aTriggerAction implements Action {

    public enum TriggerType {
        AF, AF_CANCEL, PRECAPTURE, AF_WITH_PRECAPTURE
    }

    /**
     * Public and not final, so it can be reassigned; the constructor accepts null.
     */
    public TriggerType triggerType;

    public Request3aTriggerAction(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String toString() {
        return "Request3aTriggerAction{" +
                "triggerType=" + triggerType +
                '}';
    }
}
