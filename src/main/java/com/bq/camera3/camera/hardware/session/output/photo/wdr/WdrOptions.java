/*
 * Serializable holder of a WDR enabled flag, fixed at construction, and an extended flag that
 * defaults to false; the copy constructor duplicates both.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import java.io.Serializable;

public class WdrOptions implements Serializable {
    private final boolean enabled;
    private boolean extended = false;

    public WdrOptions(WdrOptions other) {
        enabled = other.enabled;
        extended = other.extended;
    }

    public WdrOptions(boolean enabled) {
        this.enabled = enabled;
    }
}
