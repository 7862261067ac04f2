/*
 * Action requesting a snapshot, stamped with the wall-clock time at which it was created.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.storage.TimestampFormatter;
import com.bq.camera3.flux.Action;

public class TakeSnapshotAction implements Action {

    public final long generationTimestamp;

    public TakeSnapshotAction () {
        // Milliseconds since the epoch, captured when the action is constructed rather than when
        // it is handled.
        this.generationTimestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TakeSnapshotAction{");
        sb.append("generationTimestamp=").append(TimestampFormatter.formatTimestamp(generationTimestamp));
        sb.append('}');
        return sb.toString();
    }
}
