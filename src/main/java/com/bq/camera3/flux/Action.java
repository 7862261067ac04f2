package com.bq.camera3.flux;

/**
 * Marker for everything that goes through the {@link Dispatcher}. Subscribers of an interface or a
 * superclass receive every action that implements or extends it.
 */
public interface Action {
}
