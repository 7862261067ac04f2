package com.bq.camera3.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This lets you copy the behavior in onTouchEvent and others to a view and intercept or consume the events before they
 * get deliver to child views or the subject view of the event.
 *
 * Exposes a way to add composite listeners for touch, an only works for touch events
 */
public class GestureDetectorLayout extends FrameLayout {

    /**
     * Listeners run in the order they were added. There is no way to remove them.
     */
    private List<View.OnTouchListener> touchListeners = new ArrayList<OnTouchListener>();
    private List<View.OnTouchListener> interceptListeners = new ArrayList<OnTouchListener>();

    /**
     * View constructor needed for XML inflation
     *
     * @param context  The current context
     * @param attrSet  The attributes passed for creating the View
     */
    public GestureDetectorLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public void addTouchListener(View.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addInterceptTouchListener(View.OnTouchListener listener) {
        interceptListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every listener gets the event, even after one has consumed it
        boolean consumed = false;
        for (View.OnTouchListener l : touchListeners) {
            consumed |= l.onTouch(this, event);
        }

        // The default FrameLayout handling runs only when no listener consumed the event.
        return consumed || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every listener gets the event, even after one has intercepted it
        boolean intercepted = false;
        for (View.OnTouchListener l : interceptListeners) {
            intercepted |= l.onTouch(this, event);
        }

        // The parent intercepts if any listener returns true. In that case children receive
        // ACTION_CANCEL and the following events come here.
        return intercepted || super.onInterceptTouchEvent(event);
    }
}
