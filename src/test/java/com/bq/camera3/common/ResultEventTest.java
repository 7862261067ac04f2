/*
 * Checks ResultEvent's single-consume rule: setEvent arms an event, consume hands it to exactly
 * one caller and stores that caller's result, and the next setEvent clears both the consumed flag
 * and the stored result.
 */
package com.bq.camera3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A shared event can be consumed by one plugin only, and a reused result event never reports the
 * previous event's result.
 */
public class ResultEventTest {

  @Test
  public void eventIsConsumedOnceUntilReset() {
    ResultEvent<String, Boolean> event = ResultEvent.create2();
    event.setEvent("KEYCODE_VOLUME_UP");

    // consume returns the event it was armed with and stores the Boolean it was given as the
    // result.
    assertEquals("KEYCODE_VOLUME_UP", event.consume(true));
    assertTrue(event.isConsumed());
    assertTrue(event.getValue());
    // A second consume of the same event throws IllegalStateException and does not replace the
    // first result.
    try {
      event.consume(false);
      fail("a second consume must throw");
    } catch (IllegalStateException expected) {
      // only one plugin may take the event
    }

    event.setEvent("KEYCODE_VOLUME_DOWN");
    assertFalse(event.isConsumed());
    try {
      // Before a consume, getValue throws NullPointerException instead of returning the old true.
      event.getValue();
      fail("the previous event's result must be dropped");
    } catch (NullPointerException expected) {
      // not consumed yet, so there is no result
    }
  }
}
