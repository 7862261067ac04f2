/*
 * Supplies the Surface that a capture output draws into.
 */
package com.bq.camera3.camera.hardware.session.output;

import android.view.Surface;

public interface OutputSurfaceProvider {
  Surface getSurface();
}
