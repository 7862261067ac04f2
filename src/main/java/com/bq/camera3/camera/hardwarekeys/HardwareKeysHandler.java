/*
 * Per-mode contract where each call reports whether a key was consumed.
 */
package com.bq.camera3.camera.hardwarekeys;

public interface HardwareKeysHandler {
  boolean onKeyDown(int keyCode);

  boolean onKeyUp(int keyCode);

  boolean onKeyRepeat(int keyCode);
}
