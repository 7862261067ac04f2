/*
 * Sent by StorageStore: enableSetting is true at launch when an SD card is present but has no root
 * permission, and false otherwise.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Action;

public class ResetStorageSettingAction implements Action {

  public boolean enableSetting;

  public ResetStorageSettingAction(boolean enableSetting) {
    this.enableSetting = enableSetting;
  }

  @Override public String toString() {
    return "ResetStorageSettingAction{" +
        "enableSetting=" + enableSetting +
        '}';
  }
}
