/*
 * Immutable action reporting whether a do-not-disturb permission is granted, with a readable
 * toString for logging.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class DoNotDisturbPermissionChangedAction implements Action {

    /**
     * Final and assigned only in the constructor, so the reported value cannot change after the
     * action is built.
     */
    public final boolean isPermissionGranted;

    public DoNotDisturbPermissionChangedAction(boolean isPermissionGranted) {
        this.isPermissionGranted = isPermissionGranted;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DoNotDisturbPermissionChangedAction{");
        sb.append("isPermissionGranted=").append(isPermissionGranted);
        sb.append('}');
        return sb.toString();
    }
}
