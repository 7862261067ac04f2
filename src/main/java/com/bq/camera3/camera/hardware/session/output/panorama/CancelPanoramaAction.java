/*
 * Flux action with no fields, so its class alone carries the request.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Action;

public class CancelPanoramaAction implements Action {
  @Override
  public String toString() {
    return "CancelPanoramaAction{}";
  }
}
