/*
 * Turns its content by quarter turns and still fills itself: setAngle keeps a normalised angle and
 * requests a layout, onMeasure measures the children in a frame with width and height swapped when
 * sideways, and onLayout lays them out in that frame, centres it and rotates each child about the
 * container centre.
 */
package com.bq.camera3.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container whose content is turned by a multiple of 90 degrees to follow the device rotation.
 * For 90 and 270 degrees the children are measured with width and height swapped, then laid out
 * centred and rotated, so the rotated content fills the container.
 */
public class RotatableContainer extends FrameLayout {

    private int angle;

    public RotatableContainer(Context context) {
        this(context, null);
    }

    public RotatableContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the angle in degrees; it is normalised to 0, 90, 180 or 270.
     */
    public void setAngle(int angle) {
        // For example -90 gives round(-1) * 90 = -90, then -90 % 360 = -90, then (-90 + 360) % 360
        // = 270; adding 360 folds negative angles into the 0 to 359 range.
        int normalized = ((Math.round(angle / 90f) * 90) % 360 + 360) % 360;
        if (normalized == this.angle) {
            return;
        }
        this.angle = normalized;
        requestLayout();
    }

    private boolean isSideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSideways()) {
            // Children measure against the turned frame, and the result is swapped back so the
            // parent sees the container's own size; a 1080x1920 container at 90 degrees is
            // measured as 1920x1080.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int contentWidth = isSideways() ? height : width;
        int contentHeight = isSideways() ? width : height;
        // Children are placed by FrameLayout in the unrotated content frame, which is then
        // centred in the container and turned around the container centre.
        super.onLayout(changed, 0, 0, contentWidth, contentHeight);
        // For a 1080x1920 container at 90 degrees the content frame is 1920x1080, so dx = (1080 -
        // 1920) / 2 = -420 and dy = 420, which centres the frame over the container.
        int dx = (width - contentWidth) / 2;
        int dy = (height - contentHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.offsetLeftAndRight(dx);
            child.offsetTopAndBottom(dy);
            // The pivot is the container centre in the child's own coordinates: a full-size child
            // at left -420, top 420 gets pivot (960, 540), its own centre, so turning it by 90
            // degrees makes it cover 1080x1920.
            child.setPivotX(width / 2f - child.getLeft());
            child.setPivotY(height / 2f - child.getTop());
            child.setRotation(angle);
        }
    }
}
