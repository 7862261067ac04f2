/*
 * Hands out Handlers for separate camera jobs: one bound to the main looper and six that each run
 * on their own HandlerThread. Each getter creates its handler on its first call and returns the
 * same instance afterward, so callers sharing a provider post to the same thread. Nothing here
 * quits the threads once they are started.
 */
package com.bq.camera3.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerProvider {
    private Handler mainHandler;
    private Handler previewControllerHandler;
    private Handler previewFrameHandler;
    private Handler captureCallbackHandler;
    private Handler backgroundHandler;
    private Handler photoControllerHandler;
    private Handler captureProcessingHandler;

    /**
     * The thread must be started before getLooper, which blocks until the thread's looper is
     * ready.
     */
    private Handler newHandlerThread(String name) {
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    /**
     * Lazy creation is unsynchronized, so first calls to the same getter must not race.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundHandler = newHandlerThread("bg");
        }
        return backgroundHandler;
    }

    public Handler getPhotoControllerHandler() {
        if (photoControllerHandler == null) {
            photoControllerHandler = newHandlerThread("photo controller");
        }
        return photoControllerHandler;
    }

    public Handler getPreviewControllerHandler() {
        if (previewControllerHandler == null) {
            previewControllerHandler = newHandlerThread("preview controller");
        }
        return previewControllerHandler;
    }

    public Handler getPreviewFrameHandler() {
        if (previewFrameHandler == null) {
            previewFrameHandler = newHandlerThread("process preview frames");
        }
        return previewFrameHandler;
    }

    public Handler getCaptureCallbackHandler() {
        if (captureCallbackHandler == null) {
            captureCallbackHandler = newHandlerThread("capture callbacks");
        }
        return captureCallbackHandler;
    }

    public Handler getCaptureProcessingHandler() {
        if (captureProcessingHandler == null) {
            captureProcessingHandler = newHandlerThread("capture processing");
        }
        return captureProcessingHandler;
    }
}
