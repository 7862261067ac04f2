/*
 * Carries one activity lifecycle step as a dispatchable action; the single immutable event names
 * the step, and the string form shows it in logs.
 */
package com.bq.camera3.camera.app;

import com.bq.camera3.flux.Action;

/**
 * {@link Action} dispatched by the hosting activity at each step of its lifecycle.
 */
public class LifeCycleAction implements Action {

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }

    public final Event event;

    public LifeCycleAction(Event event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return "LifeCycleAction{event=" + event + "}";
    }
}
