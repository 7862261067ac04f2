/*
 * Action carrying a single immutable int trim level, stored unchanged from the constructor and
 * shown by toString.
 */
package com.bq.camera3.camera.app;

import com.bq.camera3.flux.Action;

/**
 * {@link Action} carrying the memory trim level
 */

public class TrimMemoryAction implements Action {

    public final int level;

    public TrimMemoryAction(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "TrimMemoryAction{level=" + level + "}";
    }
}
