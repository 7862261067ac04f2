/*
 * Has no data; StorageStore resets its last media record to the default, but only in secure mode.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class ResetMediaItemsInformation implements Action {
  public ResetMediaItemsInformation() {
  }

  @Override public String toString() {
    return "ResetMediaItemsInformation{}";
  }
}
