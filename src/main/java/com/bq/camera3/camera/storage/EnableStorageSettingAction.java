/*
 * Carries no data; StorageStore dispatches it when the SD card goes from absent to present.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class EnableStorageSettingAction implements Action {
  public EnableStorageSettingAction() {}

  @Override public String toString() {
    return "EnableStorageSettingAction{}";
  }
}
