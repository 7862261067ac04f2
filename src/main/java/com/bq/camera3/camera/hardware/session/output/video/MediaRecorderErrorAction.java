/*
 * Action carrying a media recorder failure as a Throwable.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Action;

public class MediaRecorderErrorAction implements Action  {

    public final Throwable error;

    public MediaRecorderErrorAction(Throwable error) {
        this.error = error;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MediaRecorderErrorAction{");
        // Appends only the message, so the exception type and stack trace are left out of the
        // string.
        sb.append("error=").append(error.getMessage());
        sb.append('}');
        return sb.toString();
    }
}
