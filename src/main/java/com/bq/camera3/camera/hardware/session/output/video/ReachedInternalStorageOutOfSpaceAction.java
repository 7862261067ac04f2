/*
 * Data-free action marking that internal storage ran out of space; toString returns a constant.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class ReachedInternalStorageOutOfSpaceAction implements Action {

    @Override
    public String toString() {
        return "ReachedInternalStorageOutOfSpaceAction{}";
    }
}
