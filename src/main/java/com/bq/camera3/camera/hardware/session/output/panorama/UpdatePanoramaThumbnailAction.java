/*
 * Flux action that carries one parsed FrameInfo for a thumbnail update.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Action;

public class UpdatePanoramaThumbnailAction implements Action {

    public final FrameInfo frame;

    public UpdatePanoramaThumbnailAction(FrameInfo frame) {
        this.frame = frame;
    }

    @Override public String toString() {
        // FrameInfo does not override toString, so this prints its default class-and-hash form,
        // not the parsed values.
        return "UpdatePanoramaThumbnailAction{" + "frame=" + frame + '}';
    }
}
