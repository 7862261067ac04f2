/*
 * Data-free action marking that external storage ran out of space; toString returns a constant.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class ReachedExternalStorageOutOfSpaceAction implements Action {

    @Override
    public String toString() {
        return "ReachedExternalStorageOutOfSpaceAction{}";
    }
}
