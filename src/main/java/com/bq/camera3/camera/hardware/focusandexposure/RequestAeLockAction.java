/*
 * Flux action asking for exposure lock at a point. The lock plugin sends container-relative points
 * while dragging, or the stored AE touch point.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import android.graphics.PointF;

import com.bq.camera3.flux.Action;

public class RequestAeLockAction implements Action {

    public final PointF touchPoint;

    public RequestAeLockAction(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }


    @Override
    public String toString() {
        return "RequestAeLockAction{" +
                "touchPoint=" + touchPoint +
                '}';
    }
}
