/*
 * Builds each request builder into a CaptureRequest, keeping the input order, and collects the
 * results into a new mutable list; an empty input gives an empty list.
 */
package com.bq.camera3.camera.hardware.session.output.photo.model;

import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.List;

public class CaptureRequests {

    public static List<CaptureRequest> buildRequests(List<CaptureRequest.Builder> builders) {
        List<CaptureRequest> requests = new ArrayList<>();
        for (CaptureRequest.Builder builder : builders) {
            requests.add(builder.build());
        }
        return requests;
    }
}
