/*
 * Carries the URI granted for SD card access; StorageStore stores it as rootUriPermission and then
 * reloads the media record using it.
 */
package com.bq.camera3.camera.storage;

import android.net.Uri;

import com.bq.camera3.flux.Action;

public class SdcardPermissionGrantedAction implements Action {
  public final Uri permissionUri;

  public SdcardPermissionGrantedAction(final Uri permissionUri) {
    this.permissionUri = permissionUri;
  }

  @Override public String toString() {
    return "SdCardPermissionGrantedAction{" +
        "permissionUri=" + permissionUri +
        '}';
  }
}
