package com.bq.camera3.common;

import timber.log.Timber;

/**
 * Is used to wrap an event that needs to be propagated through plugins. The event can be consumed
 * by one of the plugins and no other plugin will be able to consume the event.
 * <p>
 * An event can be reused by setting a new one with {@link #setEvent(Object)}, which also resets
 * the consumed flag. An event can also be cleared when it has been consumed by using the
 * {@link #clear()} method.
 *
 * @param <T> The type of event that will be wrapped.
 */
public class SharedEvent<T> {

  /**
   * Holds a single event at a time; an instance is meant to be reused across many dispatches.
   */
  private T event;
  private boolean consumed = false;
  private final boolean traceEnabled;
  private Exception trace;

  SharedEvent(boolean traceEnabled) {
    this.traceEnabled = traceEnabled;
  }

  public static <T> SharedEvent<T> create() {
    return newInstance(false);
  }

  private static <T> SharedEvent<T> newInstance(boolean traceEnabled) {
    return new SharedEvent<>(traceEnabled);
  }

  /**
   * Clearing resets the consumed flag as well, because it goes through setEvent.
   */
  public void clear() {
    setEvent(null);
  }

  public void setEvent(T event) {
    this.event = event;
    consumed = false;
  }

  /**
   * Hands back the wrapped event and marks it taken, so a second consume throws until setEvent or
   * clear resets the flag.
   */
  public T consume() {
    // With tracing off, the trace field stays null, so the IllegalStateException carries no cause.
    if (isConsumed()) {
      throw new IllegalStateException("This event was already consumed. " +
          "See the exception cause for trace call where the original take was made.", trace);
    }

    // Keep the stack trace of this consumption to report it if the event is consumed again
    if (traceEnabled) {
      // Throwing and catching a new Exception captures the current stack, which is kept as the
      // cause for a later double consume.
      try {
        throw new Exception();
      } catch (Exception e) {
        trace = e;
      }
    }

    // Consumption is logged through a logger whose name is only letters, so its output is not
    // described here.
    Timber.d("Event Consumed: %s", event);

    consumed = true;
    return event;
  }

  public boolean isConsumed() {
    return consumed;
  }

  public T getEvent() {
    return event;
  }

  @Override
  public String toString() {
    return "SharedEvent{" +
        "event=" + event +
        ", consumed=" + consumed + "}";
  }
}
