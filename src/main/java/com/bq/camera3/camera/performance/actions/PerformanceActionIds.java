/*
 * Shared action id constant, held as a boxed Integer.
 */
package com.bq.camera3.camera.performance.actions;

public class PerformanceActionIds {
  public static final Integer ACTION_ID = 1;
}
