package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

/**
 * Resets the storage status to IDLE
 */

public class RefreshStorageStatusAction implements Action {
  @Override public String toString() {
    return "RefreshStorageStatusAction{}";
  }
}
